// Stand-in for the ad SDK's NativeAd: the shape of a native ad; the stand-in never makes one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class NativeAd {
    public static abstract class Image {
        public abstract Drawable getDrawable();
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<Image> getImages();

    public abstract VideoController getVideoController();
}
