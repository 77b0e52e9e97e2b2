/*
 * Logs interstitial impression, show and request events to Firebase Analytics in the same way as
 * the app-open listener, but has no fill event.
 */
package com.elletor.donottouch.utils

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseInterstitialAdListener(
    private val type: AdEventType, private val analytics: FirebaseAnalytics
) : FullScreenContentCallback() {

    /**
     * For INTERSTITIAL a show logs int_test__open; any other type yields _open.
     */
    private fun buildEvent() = "${eventPrefix()}_"

    protected open fun eventPrefix() =
        when (type) {
            AdEventType.INTERSTITIAL -> "int_test_"
            else -> ""
        }


    override fun onAdFailedToShowFullScreenContent(e: AdError) {
        super.onAdFailedToShowFullScreenContent(e)
    }

    override fun onAdImpression() {
        analytics.logEvent("${buildEvent()}impr", null)
        super.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        analytics.logEvent("${buildEvent()}open", null)
        super.onAdShowedFullScreenContent()
    }

    /**
     * Only a subclass can call this, since it is protected and this class never calls it.
     */
    protected fun logRequest() {
        analytics.logEvent("${buildEvent()}request", null)
    }
}
