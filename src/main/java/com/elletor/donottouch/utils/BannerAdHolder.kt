package com.elletor.donottouch.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.elletor.donottouch.more_apps.MemoryStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single process-wide banner. The AdView is built once by initialize and moved between containers
 * by attachTo.
 */
object BannerAdHolder {

    private var adView: AdView? = null

    private var isInitialized: Boolean = false

    // Retry state for failed banner loads
    private var bannerRetryJob: Job? = null
    /**
     * Counts retries scheduled since the last successful load or destroy. Once it reaches
     * maxBannerRetries, further failures schedule nothing.
     */
    private var bannerRetryCount = 0
    private const val maxBannerRetries = 3
    /**
     * Indexed by bannerRetryCount before increment: retry 1 waits 10s, retry 2 waits 30s, retry 3
     * waits 60s.
     */
    private val bannerRetryDelays = listOf(10000L, 30000L, 60000L) // 10s, 30s, 60s

    // Ad unit IDs
    private const val AD_UNIT_ID_LIVE = "ca-app-pub-0000000000000000/0000000000" // Production ID
    private const val AD_UNIT_ID_DEBUG = "ca-app-pub-3940256099942544/6300978111" // Test ID

    /**
     * Width is in dp, e.g. 1080 px at density 2.75 gives 392. If activity.display is null, the
     * metrics stay zero and the width becomes 0.
     */
    private fun getAdSize(activity: Activity): AdSize {
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            val display = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            @Suppress("DEPRECATION")
            display.getMetrics(displayMetrics)
        }
        val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()

        // Anchored adaptive banner for the current orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Retry loading the banner ad.
     */
    private fun retryLoadBanner() {
        adView?.let { currentAdView ->
            AppLogger.d("BannerAdHolder", "🔄 Retrying banner ad load...")
            val adRequest = AdRequest.Builder().build()
            currentAdView.loadAd(adRequest)
        } ?: run {
            AppLogger.w("BannerAdHolder", "⚠️ Cannot retry - adView is null")
        }
    }

    /**
     * Moves the existing AdView into the given container.
     */
    fun attachTo(container: ViewGroup) {
        // A View may have only one parent, so it is detached first, otherwise addView throws. This
        // does nothing before initialize.
        adView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            // Leaves the banner as the container's only child.
            container.removeAllViews()
            container.addView(view)
        }
    }

    /**
     * Cleans up the AdView to prevent memory leaks.
     */
    fun destroy() {
        adView?.destroy()
        adView = null
        // A pending retry would load on the next AdView; the next one starts a fresh count.
        bannerRetryJob?.cancel()
        bannerRetryJob = null
        bannerRetryCount = 0
        // Lets a later initialize build a fresh AdView.
        isInitialized = false
        AppLogger.d("BannerAdHolder", "BannerAdHolder destroyed.")
    }

    /**
     * Creates the AdView once and loads the ad without adding it to any view hierarchy.
     */
    fun initialize(activity: Activity) {
        // Repeated calls keep the single AdView and do not reload.
        if (isInitialized) return

        val isAdsDisabled = MemoryStorage.getInstance(activity).getBooleanProperty("ADS_DISABLED")
        // isInitialized stays false here, so a later call checks the flag again.
        if (isAdsDisabled) {
            AppLogger.d("BannerAdHolder", "Ads are disabled, not creating banner ad view.")
            return
        }

        // The long-lived AdView gets the application context; the activity is used only to size
        // it.
        val applicationContext = activity.applicationContext

        adView = AdView(applicationContext).apply {
            adUnitId = AD_UNIT_ID_LIVE
            setAdSize(getAdSize(activity))

            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    AppLogger.d("BannerAdHolder", "Banner ad loaded successfully.")
                    // ✅ Make sure banner is visible when loaded
                    (this@apply.parent as? ViewGroup)?.visibility = View.VISIBLE

                    // Cancel retry job on successful load
                    bannerRetryJob?.cancel()
                    bannerRetryJob = null
                    bannerRetryCount = 0
                    AppLogger.d("BannerAdHolder", "✅ [BANNER_SUCCESS] Banner ad loaded successfully, canceling retry job")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppLogger.e("BannerAdHolder", "Banner ad failed to load: ${loadAdError.message}")
                    // Hide banner container when it fails to load
                    (this@apply.parent as? ViewGroup)?.visibility = View.GONE

                    // Retry with increasing delays, up to maxBannerRetries times, then stop
                    if (bannerRetryCount < maxBannerRetries) {
                        // Falls back to the last delay if the count ever passes the list length.
                        val retryDelay = bannerRetryDelays.getOrElse(bannerRetryCount) { bannerRetryDelays.last() }
                        bannerRetryCount++

                        AppLogger.d("BannerAdHolder", "🔄 [BANNER_RETRY] Scheduling retry #$bannerRetryCount in ${retryDelay}ms")

                        // Keeps at most one pending retry.
                        bannerRetryJob?.cancel()
                        bannerRetryJob = AppCoroutineScope.scope.launch {
                            delay(retryDelay)

                            // Loading touches the AdView, so it runs on the main thread.
                            withContext(Dispatchers.Main) {
                                AppLogger.d("BannerAdHolder", "🔄 [BANNER_RETRY] Executing retry #$bannerRetryCount for banner ad")

                                // Check if network is available before retry
                                if (NetworkMonitor.isNetworkAvailable().value == true) {
                                    AppLogger.d("BannerAdHolder", "🌐 [BANNER_RETRY] Network available, proceeding with retry")
                                    retryLoadBanner()
                                } else {
                                    // A skipped retry still counts against maxBannerRetries.
                                    AppLogger.d("BannerAdHolder", "❌ [BANNER_RETRY] Network not available, skipping retry #$bannerRetryCount")
                                }
                            }
                        }
                    } else {
                        AppLogger.d("BannerAdHolder", "❌ [BANNER_RETRY] Max retries ($maxBannerRetries) reached for banner ad")
                    }
                }

                override fun onAdClicked() {
                    AppLogger.d("BannerAdHolder", "Banner ad clicked.")
                }

                override fun onAdImpression() {
                    AppLogger.d("BannerAdHolder", "Banner ad impression recorded.")
                }
            }

            // Load the ad.
            val adRequest = AdRequest.Builder().build()
            loadAd(adRequest)
        }
        // Set only after the first load has been started.
        isInitialized = true
        AppLogger.d("BannerAdHolder", "BannerAdHolder initialized and ad loaded.")
    }

    /**
     * Lifecycle method to pause the ad.
     */
    fun onPause() {
        adView?.pause()
    }

    /**
     * Lifecycle method to resume the ad.
     */
    fun onResume() {
        adView?.resume()
    }

    /**
     * Retries the banner if its container was hidden after a failed load.
     */
    fun recoverFromNetworkFailure() {
        // A GONE container means the last load failed. This retry does not change
        // bannerRetryCount.
        adView?.let { currentAdView ->
            (currentAdView.parent as? ViewGroup)?.let { container ->
                if (container.visibility == View.GONE) {
                    AppLogger.d("BannerAdHolder", "🌐 [NETWORK_RECOVERY] Network recovered - retrying failed banner")
                    retryLoadBanner()
                }
            }
        }
    }
}
