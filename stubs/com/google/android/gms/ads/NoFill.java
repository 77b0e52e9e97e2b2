// Part of the ad SDK stand-in: answers each load the way the SDK does when it has no ad, by
// telling the listener on the main thread that the request failed with no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class NoFill {
    public static void answer(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
