package com.elletor.donottouch.utils

/**
 * Ad unit id strings, named as test ids per format plus splash and rewarded-fallback interstitial
 * ids.
 */
object AdsConstants {

    const val BANNER_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"

    const val INTERSTITIAL_SPLASH = "ca-app-pub-0000000000000000/0000000001"

    const val INTERSTITIAL_REWARD_AD_FALLBACK = "ca-app-pub-0000000000000000/0000000002"

    const val INTERSTITIAL_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"

    const val REWARDED_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
}
