/*
 * Simulates one golf ball in three dimensions: x and y on the field and z as height. A ball is
 * either created teed at a given spot or landed at a random spot. launch turns angles and speed
 * into velocity. adjustPosition is stepped once per frame and handles walls, gravity, bounces and
 * rolling. Its return value is true on the frame the ball leaves fast flight. The state moves from
 * FLYING_FAST through FLYING_SLOW or ROLLING to LANDED, and deactivate sets INACTIVE.
 */
package com.welralor.golfrange.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;

public class GolfBall extends GameElement {

    private double z, dx, dy, dz;
    private Drawable shadowImg;
    private K.GolfBallState state;
    private boolean bouncedOnce;
    private int value;

    public GolfBall(Context context, float x, float y, boolean special) {
        super(context, R.drawable.golf_ball, x, y);
        if (special) {
            img = context.getResources().getDrawable(R.drawable.golf_ball_gold);
        }
        shadowImg = context.getResources().getDrawable(R.drawable.golf_ball_shadow);
        // An alpha of 127 out of 255 draws the shadow at about half opacity.
        shadowImg.setAlpha(127);
        z = 0;
        state = K.GolfBallState.GOLF_BALL_TEED;
        value = special ? K.pointsPerSpecialBall : K.pointsPerRegularBall;
    }

    public GolfBall(Context context, boolean special) {
        // Uses the same random ranges as the cart's wander points, and the state is set to landed
        // at once.
        this(context, (float)(Math.random()*320*K.scaleX), (float)((Math.random()*400+20)*K.scaleY), special);
        state = K.GolfBallState.GOLF_BALL_LANDED;
    }

    /**
     * Altitude is the elevation angle. Azimuth is measured from straight up the screen (-y) toward
     * +x. For example, azimuth 0 with altitude π/4 and speed 10 gives dx 0, dy -7.07 and dz 7.07.
     */
    public void launch(double altitude, double azimuth, double speed)  {
        dx = Math.cos(altitude) * speed * Math.sin(azimuth);
        dy = -speed * Math.cos(altitude) * Math.cos(azimuth);
        dz = Math.sin(altitude) * speed;
        state = K.GolfBallState.GOLF_BALL_FLYING_FAST;
        bouncedOnce = false;
    }

    public void launch(float golfCartX, float golfCartY,
                       double golfCartHeading, double azimuthInaccuracy, double velocityInaccuracy) {
        double altitude = Math.PI/4;
	    // Aims at the cart: the angle is atan of the horizontal offset over the upward offset,
	    // plus uniform jitter in ±azimuthInaccuracy/2, then clamped. For example, a cart 30 to the
	    // right and 40 above gives atan(0.75) ≈ 0.64 rad before jitter.
	    double azimuth = Math.atan((golfCartX-x)/(y-golfCartY)) + Math.random() * azimuthInaccuracy - azimuthInaccuracy / 2;
	    if (azimuth < -K.golfBallMaxAzimuth) azimuth = -K.golfBallMaxAzimuth;
	    if (azimuth > K.golfBallMaxAzimuth) azimuth = K.golfBallMaxAzimuth;
        double distance = Math.sqrt((golfCartX-x)*(golfCartX-x)+(golfCartY-y)*(golfCartY-y));
        // This is the projectile range formula solved for speed, with gravity scaled as it is in
        // adjustPosition. At 45°, 2·cos·sin equals 1, so the speed is sqrt(g·scaleX·distance),
        // plus jitter in ±velocityInaccuracy/2.
        double speed = Math.sqrt(K.gravityAcceleration*distance*K.scaleX / (2 * Math.cos(altitude) * Math.sin(altitude))) + Math.random() * velocityInaccuracy - velocityInaccuracy / 2;
        this.launch(altitude, azimuth, speed);
    }

    public boolean adjustPosition(K.PlayMode playMode) {
        boolean initiallyFlyingFast = (state == K.GolfBallState.GOLF_BALL_FLYING_FAST);

        x += dx;
        y += dy;
        z += dz;

        // If the horizontal speeds add up to less than 0.4, x and y motion stops.
        if (Math.abs(dx) + Math.abs(dy) < 0.4) {
            // rolling/sliding
            dx = 0;
            dy = 0;
        }
        // A ball counts as landed only when it is fully at rest below the strip at y ≤ 25
        // (scaled). A rolling ball in that strip gets a downward nudge instead.
        if (dx == 0 && dy == 0 && dz == 0 && y > 25*K.scaleY) {
            state = K.GolfBallState.GOLF_BALL_LANDED;
        }
        else {
            // check for collision with dike
            if ((dx < 0 && x <= 5*K.scaleX) || (dx >= 0 && x >= 315*K.scaleX)) {
                if (playMode == K.PlayMode.SIMULATION) {
                    dx = -dx / 2;
                    dy = dy / 2;
                } else
                    dx = -dx;
            }
            // The same reflection rule applies vertically, with the top wall at 5 and the bottom
            // at playingFieldBottom (scaled).
            if ((dy < 0 && y <= 5*K.scaleY) || (dy >= 0 && y >= K.playingFieldBottom*K.scaleY)) {
                if (playMode == K.PlayMode.SIMULATION) {
                    dx = dx / 2;
                    dy = -dy / 2;
                }
                else
                    dy = -dy;
            }
            // check for bounce or landing
            dz -= K.gravityAcceleration * K.scaleX;
            // Fast flight ends only once the ball has bounced and is falling again.
            if (state == K.GolfBallState.GOLF_BALL_FLYING_FAST && bouncedOnce && dz < 0)
                state = K.GolfBallState.GOLF_BALL_FLYING_SLOW; // the fast flight phase is over
            // A touchdown slower than 1 in z becomes rolling, with 1% friction each frame. A
            // faster touchdown bounces.
            if (z <= 0) {
                // ball has landed
                if (Math.abs(dz) < 1) {
                    dx *= 0.99;
                    dy *= 0.99;
                    dz = 0;
                    state = K.GolfBallState.GOLF_BALL_ROLLING;
                    if (y <= 25*K.scaleY)
                        dy += 0.15;	// roll down in FPS view
                }
                else
                    this.bounce();
            }
        }

        // did ball just change state to GOLF_BALL_FLYING_SLOW?
        return initiallyFlyingFast && (state != K.GolfBallState.GOLF_BALL_FLYING_FAST);
    }

    /**
     * Acts only while the ball is falling. Horizontal speed keeps 70% and the vertical speed
     * reverses at half, so dz -4 becomes 2. z is not reset; the next step lifts it.
     */
    private void bounce() {
        if (dz < 0) {
            dx *= 0.7;
            dy *= 0.7;
            dz *= -0.5;
            if (state == K.GolfBallState.GOLF_BALL_FLYING_FAST)
                bouncedOnce = true;
        }
    }

    /**
     * Reverses a fall without losing speed. Because this method ends fast flight itself, the next
     * adjustPosition does not report that transition.
     */
    public void bounceElastic() {
        if (dz < 0) {
            dz = -dz;
        }
        if (state == K.GolfBallState.GOLF_BALL_FLYING_FAST) {
            bouncedOnce = true;
            state = K.GolfBallState.GOLF_BALL_FLYING_SLOW;
        }
    }

    public Drawable getShadowImg() {
        return shadowImg;
    }
    public double getDY() {
        return dy;
    }
    public double getZ() {
        return z;
    }
    public K.GolfBallState getState() {
        return state;
    }
    public int getValue() {
        return value;
    }
    public void deactivate() {
        state = K.GolfBallState.GOLF_BALL_INACTIVE;
    }

    /**
     * Scales y by the share of the screen height not taken by playingFieldOffset. Calling it again
     * shrinks y again.
     */
    public void displaceVertical() {
        // only call when changing from snail's eye view to front view
        y *= (K.screenHeight-K.playingFieldOffset)/K.screenHeight;
    }
}
