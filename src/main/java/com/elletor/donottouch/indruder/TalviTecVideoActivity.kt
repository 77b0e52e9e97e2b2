/*
 * Makes the user watch a rewarded video, with an interstitial as a fallback, before opening
 * TalviTec1Activity. onCreate builds the progress dialog, requests both ads and wires the buttons;
 * watchVideo and next both call showAd, which plays the rewarded video if it is loaded or else
 * shows a spinner until the load callback plays it. The isVideoCompleted flag is the shared state:
 * the rewarded callbacks and the interstitial fallback set it, and goToNextScreen reads it to
 * either open TalviTec1Activity or request a fresh rewarded ad. Ad lifecycle calls are forwarded
 * from onPause, onResume and onDestroy.
 */
package com.elletor.donottouch.indruder

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.devspark.robototextview.widget.RobotoTextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.elletor.donottouch.R
import com.elletor.donottouch.activity.base.BaseActivity
import com.elletor.donottouch.utils.AdType
import com.elletor.donottouch.utils.AdUtils
import dmax.dialog.SpotsDialog

class TalviTecVideoActivity : BaseActivity() {

    private lateinit var rewardedVideoAd: RewardedVideoAd
    private val unitId = "ca-app-pub-0000000000000000/0000000000"
    private val adId: String by lazy { AdUtils.getAdUnitId(unitId, AdType.REWARDED) }
    private lateinit var progressDialog: AlertDialog
    /**
     * Starts false, so no close event moves on until the rewarded callbacks or showInterstitialAd
     * set it; nothing sets it back to false.
     */
    private var isVideoCompleted = false
    private val interstitial: InterstitialAd by lazy { InterstitialAd(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intruder_selfie_video)
        // Must run before any path that touches the lateinit progressDialog, namely showAd and
        // onRewardedVideoAdLoaded.
        initProgress()
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        loadAd(rewardedVideoAd)
        // The flag is still false here, so this call only issues another rewarded load request.
        goToNextScreen()
        loadInterstitialAd()

        findViewById<RobotoTextView>(R.id.watchVideo).setOnClickListener {
            showAd()
        }

        findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.next).setOnClickListener {
            showAd()
        }

        // The listener is attached after the load request; callbacks are delivered later through
        // the listener set on the shared instance.
        rewardedVideoAdListener(rewardedVideoAd)
    }

    /**
     * When the video is not loaded yet, the spinner stays up and onRewardedVideoAdLoaded plays the
     * video once the load finishes. The auto-close timer gets showInterstitialAd as its callback,
     * and that callback marks the flow as completed.
     */
    private fun showAd() {
        if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
        } else {
            showProgress()
        }
        AdUtils.startProgressAutoCloseTimer(progressDialog) {
            showInterstitialAd()
        }
    }

    private fun initProgress() {
        progressDialog = SpotsDialog.Builder().setContext(this).setCancelable(true).build()
    }

    private fun showProgress() {
        progressDialog.show()
    }

    /**
     * Callers pass the same shared rewardedVideoAd instance, so each new request replaces the
     * earlier load on that instance.
     */
    private fun loadAd(videoAd: RewardedVideoAd) {
        videoAd.loadAd(
            adId, AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                .addTestDevice("A074C8F82862E09A2ECE7AC943201012")
                .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                .build()
        )
    }

    /**
     * Marks the flow as completed; with no interstitial loaded it goes on to the next step at
     * once, unless it has already gone on. Posted to the UI thread so it can be called from any
     * thread.
     */
    private fun showInterstitialAd() {
        runOnUiThread {
            isVideoCompleted = true
            if (interstitial.isLoaded)
                interstitial.show()
            else if (!isFinishing)
                goToNextScreen()
        }
    }

    private fun loadInterstitialAd() {
        val adUnitId = AdUtils.getAdUnitId("ca-app-pub-0000000000000000/1111111111", AdType.INTERSTITIAL)
        interstitial.adUnitId = adUnitId
        interstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Reloads after each close so the interstitial can be shown again, and goes on once
                // the fallback has completed the flow.
                requestNewInterstitial()
                goToNextScreen()
            }

            override fun onAdClicked() {
            }
        }
        requestNewInterstitial()
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        interstitial.loadAd(adRequest)
    }

    private fun rewardedVideoAdListener(videoAd: RewardedVideoAd) {
        videoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLeftApplication() {

            }

            override fun onRewardedVideoAdClosed() {
                // If the user closes early without a reward, the flag stays false and
                // goToNextScreen only reloads, so a later tap can show a fresh video.
                goToNextScreen()
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                // Only no-fill falls back to the interstitial path; for any other error code the
                // user stays on this screen with the spinner, if one is showing.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    showInterstitialAd()
                }
            }

            override fun onRewardedVideoCompleted() {
                isVideoCompleted = true
            }

            override fun onRewardedVideoAdLoaded() {
                // The spinner is showing only when the user tapped before the ad was ready, so a
                // background reload, such as the one after a close, does not play the video on its
                // own.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                    rewardedVideoAd.show()
                }
            }

            override fun onRewardedVideoAdOpened() {

            }

            override fun onRewarded(rewardItem: RewardItem) {
                isVideoCompleted = true
            }

            override fun onRewardedVideoStarted() {

            }
        }
    }

    /**
     * This runs from ad callbacks as well as from onCreate, so the finish and start are posted to
     * the UI thread. For example, after a rewarded video ends, it closes this screen and opens
     * TalviTec1Activity.
     */
    private fun goToNextScreen() {
        if (isVideoCompleted) {
            runOnUiThread {
                finish()
                startActivity(Intent(this, TalviTec1Activity::class.java))
            }
        } else loadAd(rewardedVideoAd)
    }

    override fun onPause() {
        super.onPause()
        // Forwards the activity lifecycle to the rewarded ad; onResume and onDestroy do the same.
        rewardedVideoAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        rewardedVideoAd.destroy(this)
    }
}
