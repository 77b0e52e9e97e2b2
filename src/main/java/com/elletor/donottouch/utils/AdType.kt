package com.elletor.donottouch.utils

/**
 * Ad formats that AdUtils maps to ad unit id constants.
 */
enum class AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
