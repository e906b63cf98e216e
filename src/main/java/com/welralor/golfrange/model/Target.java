/*
 * A target image with a half-transparent shadow. After construction x can be moved with setX,
 * while y keeps its constructed value.
 */
package com.welralor.golfrange.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welralor.golfrange.R;

public class Target extends GameElement {

    private Drawable shadowImg;

    public Target(Context context, float x, float y) {
        super(context, R.drawable.target, x, y);
        shadowImg = context.getResources().getDrawable(R.drawable.target_shadow);
        shadowImg.setAlpha(127);
    }

    public Drawable getShadowImg() {
        return shadowImg;
    }

    /**
     * Only the stored x changes; the drawable's bounds are not touched here.
     */
    public void setX(float x) {
        this.x = x;
    }
}
