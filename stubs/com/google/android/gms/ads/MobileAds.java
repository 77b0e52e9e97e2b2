// Stand-in for the ad SDK's MobileAds (Google Mobile Ads, old API). Ads are not rebuilt here:
// every ad this stand-in makes never fills and never rewards on its own.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
