/*
 * Steps single balls and a cart by hand, with both scale factors forced to 1 so that field
 * coordinates are pixels. It checks wall bounces, a ball's flight states, and the cart's steering
 * and field limits. The ball helper launches every ball at elevation 0.5, so its ground speed is
 * the given speed times cos 0.5, the expected value in the wall test.
 */
package com.welralor.golfrange.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welralor.golfrange.K;
import com.welralor.golfrange.K.GolfBallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private GolfBall ball(float x, float y, double azimuth, double speed) {
        // The scale factors are static and shared, so they are set before every ball is built.
        K.scaleX = K.scaleY = 1;
        GolfBall ball = new GolfBall(RuntimeEnvironment.getApplication(), x, y, false);
        ball.launch(0.5, azimuth, speed);
        return ball;
    }

    @Test
    public void wallsHalveTheBallInSimulationAndMirrorItInArcade() {
        for (K.PlayMode mode : K.PlayMode.values()) {
            double keep = mode == K.PlayMode.SIMULATION ? 0.5 : 1;
            // At x 6 and heading -π/2, the ball meets the left wall on its first step; the x
            // change of the second step shows the rebound at half speed in simulation and at full
            // speed in arcade.
            GolfBall side = ball(6, 200, -Math.PI / 2, 2);
            side.adjustPosition(mode);
            float x = side.getX();
            side.adjustPosition(mode);
            assertEquals(2 * Math.cos(0.5) * keep, side.getX() - x, 1e-4);

            // At y 6 and heading 0, the ball meets the top wall, and dy after the bounce shows the
            // same ratio.
            GolfBall end = ball(160, 6, 0, 2);
            end.adjustPosition(mode);
            assertEquals(2 * Math.cos(0.5) * keep, end.getDY(), 1e-9);
        }
    }

    @Test
    public void aBallBouncesThenRollsAndLandsOrRollsDownNearTheTop() {
        GolfBall ball = ball(160, 400, 0, 5);
        List<GolfBallState> states = new ArrayList<>();
        int leftFastFlight = 0;
        double lastZ = 0;
        boolean bounced = false;
        for (int step = 0; step < 1000 && ball.getState() != GolfBallState.GOLF_BALL_LANDED; step++) {
            // adjustPosition must return true on exactly one step of the whole flight.
            if (ball.adjustPosition(K.PlayMode.SIMULATION)) leftFastFlight++;
            // A bounce is z rising again after it had fallen below 0.5.
            if (ball.getZ() > lastZ && lastZ < 0.5 && step > 0) bounced = true;
            lastZ = ball.getZ();
            if (states.isEmpty() || states.get(states.size() - 1) != ball.getState()) states.add(ball.getState());
        }
        assertTrue(bounced);
        assertEquals(1, leftFastFlight);
        assertEquals("[GOLF_BALL_FLYING_FAST, GOLF_BALL_FLYING_SLOW, GOLF_BALL_ROLLING, GOLF_BALL_LANDED]", states.toString());

        // A ball with no speed at y 20 starts rolling downward at 0.15 per step.
        GolfBall nearTop = ball(160, 20, 0, 0);
        nearTop.adjustPosition(K.PlayMode.SIMULATION);
        assertEquals(GolfBallState.GOLF_BALL_ROLLING, nearTop.getState());
        assertEquals(0.15, nearTop.getDY(), 1e-9);
    }

    /** Steps the cart as the game does: it moves, then drawing sets its bounds. */
    private void step(GolfCart cart, int steps) {
        for (int i = 0; i < steps; i++) {
            // Movement comes first and the bounds follow from it, as with update before draw.
            cart.proceedToDestination();
            cart.getImg().setBounds((int) cart.getX(), (int) cart.getY(),
                    (int) (cart.getX() + cart.getWidth()), (int) (cart.getY() + cart.getHeight()));
        }
    }

    @Test
    public void theCartTurnsAndSpeedsUpByStepsStopsAtItsDestinationAndStaysOnTheField() {
        K.scaleX = K.scaleY = 1;
        GolfCart cart = new GolfCart(RuntimeEnvironment.getApplication(), 160, 100, 2);
        step(cart, 1);
        double speed = cart.getSpeed();
        cart.setDestination(300, 112);
        step(cart, 1);
        // One step toward (300, 112) turns the heading by 0.15 and adds 0.04 of speed.
        assertEquals(0.15, cart.getHeading(), 1e-6);
        assertEquals(speed + 0.04, cart.getSpeed(), 1e-9);
        step(cart, 200);
        // After 200 steps the cart faces along increasing x (π/2), has stopped, and is centered
        // within 5 pixels of x 300.
        assertEquals(Math.PI / 2, cart.getHeading(), 0.05);
        assertEquals(0, cart.getSpeed(), 0);
        assertEquals(300, cart.getImg().getBounds().centerX(), 5);

        cart.setDestination(300, 900); // below the field: it heads for 420
        step(cart, 60);
        // After 60 steps the cart has reached the top speed of 2 it was built with.
        assertEquals(2, cart.getSpeed(), 0);
        step(cart, 400);
        assertEquals(420, cart.getImg().getBounds().centerY(), 5);
        cart.setDestination(300, 0); // above the field: it heads for 20 plus half its height
        step(cart, 600);
        assertEquals(20 + cart.getHeight() / 2, cart.getImg().getBounds().centerY(), 5);

        // A cart built past a field edge is moved inside on its first step: at 430 its y becomes
        // 420 minus half its height, and at 10 it becomes 20.
        GolfCart below = new GolfCart(RuntimeEnvironment.getApplication(), 160, 430, 2);
        step(below, 1);
        assertEquals(420 - below.getHeight() / 2, below.getY(), 0);
        GolfCart above = new GolfCart(RuntimeEnvironment.getApplication(), 160, 10, 2);
        step(above, 1);
        assertEquals(20, above.getY(), 0);
    }
}
