/*
 * Darkens the image only while it is pressed: each drawable state change either applies a color
 * filter or clears it.
 */
package com.brivibex.library.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that looks darker while it is pressed.
 */
public class MaskImageView extends ImageView {
    private static final int PRESSED_MASK = Color.argb(0x66, 0, 0, 0);

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // SRC_ATOP draws the partly transparent black only over the image's own pixels, so
            // transparent areas stay clear.
            setColorFilter(PRESSED_MASK, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
