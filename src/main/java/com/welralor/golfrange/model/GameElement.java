/*
 * Base class for drawable game objects. It loads a drawable by resource ID and takes its intrinsic
 * size as width and height. The position is stored as doubles and returned as floats.
 */
package com.welralor.golfrange.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class GameElement {

    protected Drawable img;
    protected float width, height;
    protected double x, y;

    public GameElement(Context context, int imgId, float x, float y) {
        // Subclasses may replace img after this runs, but width and height keep the size of this
        // first drawable unless they are reassigned.
        img = context.getResources().getDrawable(imgId);
        width = img.getIntrinsicWidth();
        height = img.getIntrinsicHeight();
        this.x = x;
        this.y = y;
    }

    public Drawable getImg() {
        return img;
    }
    public float getX() {
        return (float)x;
    }
    public float getY() {
        return (float)y;
    }
    public float getWidth() {
        return width;
    }
    public float getHeight() {
        return height;
    }

}
