/*
 * Loads the Montserrat font from the app assets in its XML constructor and applies it, so every
 * button inflated from layout uses that font.
 */
package com.elletor.donottouch.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the Montserrat font.
 */
public class MontserratButton extends Button {

    public MontserratButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat.ttf"));
    }
}
