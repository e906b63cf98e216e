/*
 * Steers a golf cart toward balls that have landed on the field. Each drive() call may pick a
 * destination, and the choice is then passed to the cart through setDestination. The first ball in
 * the shared list whose state is GOLF_BALL_LANDED is chosen. If no ball has landed, a random point
 * is chosen and the driver marks itself as wandering. While wandering, every call scans the list
 * again, so a ball that lands later pulls the cart toward it.
 */
package com.welralor.golfrange.control;

import com.welralor.golfrange.K;
import com.welralor.golfrange.model.GolfBall;
import com.welralor.golfrange.model.GolfCart;

import java.util.List;

public class GolfCartDriver {

    private GolfCart golfCart;
    private List<GolfBall> golfBalls;
    private boolean needsDestination, wandering;
    private double destX, destY;

    public GolfCartDriver(List<GolfBall> balls, GolfCart cart) {
        this.golfBalls = balls;
        this.golfCart = cart;
        this.needsDestination = true;
        this.wandering = false;
    }

    /**
     * When a search finds no landed ball and no new destination is wanted, the old destX/destY are
     * sent to the cart again. The random point lies in 0..320 horizontally and 20..420 vertically,
     * before scaling.
     */
    private void findDestination() {
        // check whether there are any fallen balls
        for (GolfBall gb : golfBalls) {
            if (gb.getState() != K.GolfBallState.GOLF_BALL_LANDED)
                continue;
            destX = gb.getImg().getBounds().centerX();
            destY = gb.getImg().getBounds().centerY();
            needsDestination = false;
            wandering = false;
            break;
        }

        // if necessary pick a random destination
        if (needsDestination) {
            destX = (float)(Math.random() * 320 * K.scaleX);
            destY = (float)((Math.random() * 400 + 20) * K.scaleY);
            needsDestination = false;
            wandering = true;
        }

        golfCart.setDestination((float)destX, (float)destY);
    }

    public void needsDestination() {
        needsDestination = true;
    }

    public void drive() {
        if (wandering || needsDestination)
            findDestination();
        // A near-stopped cart starts a fresh search on the next call. For example, the cart's
        // speed is 0 once it has reached its target.
        needsDestination = (golfCart.getSpeed() < 0.5);
    }
}
