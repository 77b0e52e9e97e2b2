/*
 * Adds nothing to SwitchCompat except the constructor that layout inflation needs, the one taking
 * XML attributes.
 */
package com.elletor.donottouch.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * An on/off switch for the settings rows.
 */
public class ColoredSwitch extends SwitchCompat {

    public ColoredSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
