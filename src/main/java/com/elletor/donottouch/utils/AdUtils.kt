package com.elletor.donottouch.utils

import android.app.AlertDialog
import java.util.Timer
import java.util.TimerTask

/**
 * Ad helpers: a one-shot timer closes a progress dialog and then triggers an interstitial, and ad
 * unit ids can be looked up by format.
 */
object AdUtils {

    private const val DELAY_AD = 4

    /**
     * Each format maps to its test ad unit id in AdsConstants.
     */
    private fun getIdByType(adType: AdType): String {
        return when (adType) {
            AdType.BANNER -> AdsConstants.BANNER_TEST_AD_UNIT_ID
            AdType.INTERSTITIAL -> AdsConstants.INTERSTITIAL_TEST_AD_UNIT_ID
            AdType.REWARDED -> AdsConstants.REWARDED_TEST_AD_UNIT_ID
        }
    }

    fun startProgressAutoCloseTimer(alertDialog: AlertDialog, showInterstitialAd: () -> Unit) {
        // A non-daemon timer. DELAY_AD of 4 gives a 4,000 ms wait.
        val timer = Timer("progress", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                // One run only, so the timer's thread ends with it.
                timer.cancel()
                // If the dialog was already closed, neither the dismiss nor the ad callback runs.
                if (alertDialog.isShowing) {
                    alertDialog.dismiss()
                    showInterstitialAd.invoke()
                }
            }
        }, DELAY_AD * 1000L)
    }

    /**
     * Returns the given id unchanged, and adType has no effect.
     */
    fun getAdUnitId(adUnitId: String, adType: AdType): String {
        return adUnitId
    }
}
