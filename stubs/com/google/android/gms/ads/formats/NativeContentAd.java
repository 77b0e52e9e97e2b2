// Stand-in for the ad SDK's NativeContentAd: the shape of a content ad; the stand-in never makes
// one.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract Image getLogo();

    public abstract CharSequence getAdvertiser();
}
