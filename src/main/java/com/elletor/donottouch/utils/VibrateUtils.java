/*
 * Starts a repeating vibration and returns the Vibrator so the caller can stop it.
 */
package com.elletor.donottouch.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    /**
     * Vibrates one second on, half a second off, until the returned vibrator is cancelled.
     */
    public static Vibrator vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is a 0 ms delay, 1000 ms on and 500 ms off; repeat index 0 loops back to its
        // start.
        vibrator.vibrate(new long[]{0, 1000, 500}, 0);
        return vibrator;
    }
}
