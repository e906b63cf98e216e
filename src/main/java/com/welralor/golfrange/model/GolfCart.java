/*
 * Moves the ball-collecting cart toward a destination, one frame at a time. setDestination clamps
 * the target y and works out a target heading. proceedToDestination turns the cart by at most
 * turnRate, sets its speed from the remaining distance within the acceleration and topSpeed
 * limits, then moves it and keeps y on the field. Heading is in radians, clockwise from up: 0
 * points to -y and π/2 to +x. Distances and headings use the centre of the image bounds, which
 * this class never sets itself.
 */
package com.welralor.golfrange.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;

public class GolfCart extends GameElement {

    private float zHeight;
    private double heading, dx, dy, destX, destY, destDist, destHeading;
    private double destSpeed, speed;
    private double turnRate, acceleration, topSpeed;
    private Drawable shadowImg;

    public GolfCart(Context context, float x, float y, double topSpeed) {
        super(context, R.drawable.ball_collector, x, y);
        shadowImg = context.getResources().getDrawable(R.drawable.ball_collector_shadow);
        shadowImg.setAlpha(127);
        // The first destination is the image centre worked out from the top-left x and y, so a new
        // cart has nowhere to go.
        destX = x + width/2;
        destY = y + height/2;
        turnRate = K.golfCartTurnRate;
        acceleration = K.golfCartAcceleration;
        this.topSpeed = topSpeed;
        zHeight = K.golfCartHeight;
    }

    @Override public Drawable getImg() {
        return img;
    }

    public void setDestination(float x, float y) {
        destX = x;
        destY = y;
        // A target below the field is pulled to the bottom edge. A target above the field is
        // pulled to the top edge plus half the cart's height.
        if (destY > K.scaleY*K.playingFieldBottom)
            destY = K.scaleY*K.playingFieldBottom;
        else if (destY < K.scaleY*K.playingFieldTop)
            destY = K.scaleY*K.playingFieldTop + height/2;
        this.adjustDestHeading();
    }

    public void proceedToDestination() {
        double previousSpeed = speed;
        double previousHeading = heading;

        // handle rotation
        if (Math.abs(heading - destHeading) < turnRate) {
            heading = destHeading;
        }
        else {
            // Turns the shorter way. For example, heading 0.1 with target 6.0 gives a difference
            // of 5.9, which wraps to -0.38, so the cart turns negative and the heading wraps to
            // about 6.18.
            double dHeading = destHeading - heading;
            if (dHeading > Math.PI)
                dHeading -= Math.PI*2;
            else if (dHeading < -Math.PI)
                dHeading += Math.PI*2;
            // proceed
            heading += (dHeading > 0 ? turnRate : -turnRate);
            if (heading < 0)
                heading += Math.PI*2;
            else if (heading > Math.PI*2)
                heading -= Math.PI*2;
            this.adjustDestHeading();
        }

        // handle acceleration/braking
        destDist = Math.sqrt((img.getBounds().centerX()-destX)*(img.getBounds().centerX()-destX) +
                             (img.getBounds().centerY()-destY)*(img.getBounds().centerY()-destY) );
        // Within 5 (scaled) of the target the cart stops at once. Otherwise the target speed is
        // distance/30, so 150 away gives 5 per frame.
        if (destDist < 5*K.scaleX) {
            // stop
            speed = 0;
            destSpeed = 0;
        }
        else {
            // keep going
            destSpeed = destDist / 30; // accelerate/decelerate over 30 frames
        }
        // Speed moves one acceleration step toward the target speed. A dead band of one step keeps
        // it from hunting back and forth. It is then capped at topSpeed.
        if (speed < destSpeed - acceleration*K.scaleX)
            speed += acceleration*K.scaleX;
        else if (speed > destSpeed + acceleration*K.scaleX)
            speed -= acceleration*K.scaleX;
        if (speed > topSpeed)
            speed = topSpeed;

        // calculate dx and dy
        if (previousSpeed != speed || previousHeading != heading) {
            dx = speed * Math.sin(heading);
            dy = -speed * Math.cos(heading);
        }

        // adjust position
        x += dx;
        y += dy;

        // stay on playing field
        if (y + height/2 > K.playingFieldBottom*K.scaleY)
            y = K.playingFieldBottom*K.scaleY - height/2;
        else if (y < K.playingFieldTop*K.scaleY)
            y = K.playingFieldTop*K.scaleY;

    }

    /**
     * atan of the offset to the right over the offset upward gives an angle in (-π/2, π/2).
     * Negative angles are shifted by π, and targets to the left add another π. From centre
     * (100,100): target (130,60) gives 0.64, target (70,60) gives 5.64 and target (130,140) gives
     * 2.50. The equality test compares the top-left y, not the centre.
     */
    private void adjustDestHeading() {
        if (y == destY) {
            if (img.getBounds().centerX() < destX)
                destHeading = Math.PI/2;
            else
                destHeading = Math.PI*3/2;
        }
        else {
            destHeading = Math.atan( (destX-img.getBounds().centerX()) / (img.getBounds().centerY()-destY) );
            if (destHeading < 0)
                destHeading += Math.PI;
            if (img.getBounds().centerX() > destX)
                destHeading += Math.PI;
        }
    }

    public Drawable getShadowImg() {
        return shadowImg;
    }
    public double getDestDist() {
        return destDist;
    }
    public double getHeading() {
        return heading;
    }
    /**
     * For example, a heading of π/2 returns 90.
     */
    public float getHeadingDegrees() {
        return (float)(heading * 180 / Math.PI);
    }
    public float getZHeight() {
        return zHeight;
    }
    public void setZHeight(float h) {
        zHeight = h;
    }
    public double getSpeed() {
        return speed;
    }
    public double getTurnRate() {
        return turnRate;
    }
    public void setTurnRate(double t) {
        turnRate = t;
    }
    public double getAcceleration() {
        return acceleration;
    }
    public void setAcceleration(double a) {
        acceleration = a;
    }
    public double getTopSpeed() {
        return topSpeed;
    }
    public void setTopSpeed(double s) {
        topSpeed = s;
    }
}
