/*
 * Logs full-screen app-open ad events to Firebase Analytics under names built from a type-based
 * prefix plus a fixed suffix. The callbacks log impressions and shows; a subclass calls logFill
 * and logRequest itself.
 */
package com.elletor.donottouch.utils

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseAppOpenAdListener(
    private val type: AdEventType, private val analytics: FirebaseAnalytics
) : FullScreenContentCallback() {

    /**
     * With APP_OPEN the name gets an extra underscore, so an impression logs app_open__impr; any
     * other type gives _impr.
     */
    private fun buildEvent() = "${eventPrefix()}_"

    protected open fun eventPrefix() =
        when (type) {
            AdEventType.APP_OPEN -> "app_open_"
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

    protected fun logFill() {
        analytics.logEvent("${buildEvent()}fill", null)
    }

    protected fun logRequest() {
        analytics.logEvent("${buildEvent()}request", null)
    }
}
