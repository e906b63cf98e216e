/*
 * A golfer standing at a numbered slot along the bottom of the field, with bucket and tee
 * drawables. The golfer holds at most one teed ball and times the strokes. canTee allows a new
 * ball only when none is teed and the minimum interval since the last stroke has passed. canStroke
 * tests whether a stroke may happen and, when it may, restarts the timer with a fresh random
 * interval. The accuracy and timing setters enforce the minimums from K.
 */
package com.welralor.golfrange.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welralor.golfrange.K;
import com.welralor.golfrange.R;

public class Golfer extends GameElement {

    private Drawable bucketImg, teeImg;
    private GolfBall teedBall;
    private double azimuthInaccuracy, velocityInaccuracy;
    private long minTimeIntervalBetweenStrokes, rndTimeIntervalBetweenStrokes;
    private double numStrokesBetweenAttacks;
    private boolean active;
    private int position;
    private long timeOfLastStroke, intervalUntilNextStroke;

    public Golfer(Context context, int position) {
        // Slots are 63 apart, starting at -20, so position 0 is at -20, 1 at 43 and 2 at 106
        // (scaled). y is fixed at 430.
        super(context, R.drawable.golfer_blue, (position*63-20)*K.scaleX, 430* K.scaleY);
        // A negative position gives a negative remainder, so no case matches and the blue image
        // from the superclass stays.
        switch (position % 5) {
            case 0: img = context.getResources().getDrawable(R.drawable.golfer_blue); break;
            case 1: img = context.getResources().getDrawable(R.drawable.golfer_grey); break;
            case 2: img = context.getResources().getDrawable(R.drawable.golfer_orange); break;
            case 3: img = context.getResources().getDrawable(R.drawable.golfer_purple); break;
            case 4: img = context.getResources().getDrawable(R.drawable.golfer_red); break;
        }
        bucketImg = context.getResources().getDrawable(R.drawable.golf_ball_bucket);
        teeImg = context.getResources().getDrawable(R.drawable.golf_tee);
        // layout depends on the position
        this.position = position;
        performLayout();
        teedBall = null;
        azimuthInaccuracy = K.initialGolferAzimuthInaccuracy;
        velocityInaccuracy = K.initialGolferVelocityInaccuracy;
        minTimeIntervalBetweenStrokes = K.initialGolferMinTimeBtwnStrokes;
        rndTimeIntervalBetweenStrokes = K.initialGolferRndTimeBtwnStrokes;
        numStrokesBetweenAttacks = K.initialNumStrokesBetweenAttacks;
        active = false;
    }

    /**
     * Recomputes size and all bounds from the current K scale factors. The bucket sits at +70,+30
     * and the tee at +64,+25 from the golfer's top-left corner.
     */
    public void performLayout() {
        width = img.getIntrinsicWidth();
        height = img.getIntrinsicHeight();
        x = (position*63-20)* K.scaleX;
        y = 430* K.scaleY;
        double bx = x+70* K.scaleX;
        double by = y+30* K.scaleY;
        double tx = x+64* K.scaleX;
        double ty = y+25* K.scaleY;
        img.setBounds((int)x, (int)y, (int)(x+width), (int)(y+height));
        bucketImg.setBounds((int)bx, (int)by, (int)(bx+bucketImg.getIntrinsicWidth()), (int)(by+bucketImg.getIntrinsicHeight()));
        teeImg.setBounds((int)tx, (int)ty, (int)(tx+teeImg.getIntrinsicWidth()), (int)(ty+teeImg.getIntrinsicHeight()));
    }

    public Drawable getBucketImg() {
        return bucketImg;
    }
    public Drawable getTeeImg() {
        return teeImg;
    }

    /**
     * Zeroes both timing fields. canStroke then measures its wait against a last-stroke time of 0
     * instead of a real stroke.
     */
    public void activate() {
        active = true;
        timeOfLastStroke = 0;
        intervalUntilNextStroke = 0;
    }
    public void deactivate() {
        active = false;
    }
    public boolean isActive() {
        return active;
    }

    public void setAzimuthInaccuracy(double inaccuracy) {
        // A value below the minimum is replaced by that minimum, so the golfer never gets more
        // accurate than the floor. The other setters work the same way.
        azimuthInaccuracy = (inaccuracy > K.minGolferAzimuthInaccuracy) ? inaccuracy : K.minGolferAzimuthInaccuracy;
    }
    public void setVelocityInaccuracy(double inaccuracy) {
        velocityInaccuracy = (inaccuracy > K.minGolferVelocityInaccuracy) ? inaccuracy : K.minGolferVelocityInaccuracy;
    }
    public void setMinTimeIntervalBetweenStrokes(long interval) {
        minTimeIntervalBetweenStrokes = (interval > K.minGolferMinTimeBtwnStrokes) ? interval : K.minGolferMinTimeBtwnStrokes;
    }
    public void setRndTimeIntervalBetweenStrokes(long interval) {
        rndTimeIntervalBetweenStrokes = (interval > K.minGolferRndTimeBtwnStrokes) ? interval : K.minGolferRndTimeBtwnStrokes;
    }
    public void setNumStrokesBetweenAttacks(double n) {
        numStrokesBetweenAttacks = (n > K.minNumStrokesBetweenAttacks) ? n : K.minNumStrokesBetweenAttacks;
    }
    public double getAzimuthInaccuracy() {
        return azimuthInaccuracy;
    }
    public double getVelocityInaccuracy() {
        return velocityInaccuracy;
    }
    public double getNumStrokesBetweenAttacks() {
        return numStrokesBetweenAttacks;
    }
    public int getPosition() {
        return position;
    }

    public boolean canTee(boolean immediate) {
        // The intervals are compared with System.nanoTime differences, so they are in nanoseconds.
        // immediate skips the time check but still requires an empty tee.
        return (teedBall == null && (immediate || System.nanoTime() - timeOfLastStroke >= minTimeIntervalBetweenStrokes));
    }
    public void teeBall(GolfBall gb) {
        teedBall = gb;
    }
    public GolfBall unteeBall() {
        GolfBall gb = teedBall;
        teedBall = null;
        return gb;
    }

    /**
     * Succeeding has side effects: the stroke time is recorded and the next wait is set to min
     * plus random·rnd. For example, min 1e9 and rnd 2e9 give 1 to 3 seconds. The ball stays teed
     * until unteeBall is called.
     */
    public boolean canStroke(boolean immediate) {
        boolean stroked = false;
        if (teedBall != null && (immediate || System.nanoTime() - timeOfLastStroke >= intervalUntilNextStroke)) {
            intervalUntilNextStroke = (long)(minTimeIntervalBetweenStrokes + Math.random() * rndTimeIntervalBetweenStrokes);
            timeOfLastStroke = System.nanoTime();
            stroked = true;
        }
        return stroked;
    }
    /**
     * Restarts the wait from now but keeps the current interval.
     */
    public void resetStrokeTimer() {
        timeOfLastStroke = System.nanoTime();
    }
}
