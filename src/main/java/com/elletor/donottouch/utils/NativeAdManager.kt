/*
 * Holds at most one native ad in a process-wide state flow that moves between NotReady, Loading,
 * Loaded and FailedToLoad. loadAd reads the ADS_DISABLED flag and the current state on an IO
 * coroutine, marks Loading, then builds and starts the AdLoader on the main thread. The loader's
 * success and failure callbacks write the result back to the flow. Callers watch adState or call
 * getAd, then bind the ad into a layout with populateNativeAdView. recoverFromNetworkFailure
 * retries only from NotReady or FailedToLoad, and clearAd destroys the held ad and returns the
 * state to NotReady so the next loadAd can run.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.elletor.donottouch.PaymentApp
import com.elletor.donottouch.R
import com.elletor.donottouch.more_apps.MemoryStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NativeAdManager {
    private const val AD_UNIT_ID_NATIVE_DEBUG = "ca-app-pub-3940256099942544/2247696110"
    private const val AD_UNIT_ID_NATIVE_LIVE = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Log tag used only by recoverFromNetworkFailure; the other methods pass literal tags.
     */
    private val tag = NativeAdManager::class.java.simpleName

    /**
     * Allowed transitions: NotReady or FailedToLoad to Loading in loadAd, Loading to Loaded or
     * FailedToLoad in the loader callbacks, and any state to NotReady in clearAd.
     */
    sealed class AdState {
        object NotReady : AdState()
        object Loading : AdState()
        data class Loaded(val ad: NativeAd) : AdState()
        object FailedToLoad : AdState()
    }

    /**
     * Starts as NotReady and is written only inside this object; observers get the read-only view
     * below.
     */
    private val _adState = MutableStateFlow<AdState>(AdState.NotReady)
    val adState: StateFlow<AdState> = _adState.asStateFlow()

    /**
     * Returns at once and does its work in a new coroutine that is not kept anywhere, so it cannot
     * be cancelled. The activity, when given, is the context for both MemoryStorage and the
     * AdLoader.
     */
    fun loadAd(forceReload: Boolean = false, activity: Activity? = null) {
        // Taken before the coroutine starts, so the logged load durations include the time spent
        // waiting for the IO and main dispatchers.
        val loadStartTime = System.currentTimeMillis()
        AppLogger.d("NativeAdManager", "loadAd() called with background threading ANR fix")
        AppLogger.d("InitDebug", "📺 [NATIVE] 🚀 LOAD_REQUESTED at ${loadStartTime}ms")

        // Process on a background thread
        CoroutineScope(Dispatchers.IO).launch {
            // Use the provided Activity or fall back to the application context
            val contextToUse = activity ?: PaymentApp.get().applicationContext
            val memoryStorage = MemoryStorage.getInstance(contextToUse)
            AppLogger.d("NativeAdManager", "loadAd() - ADS_DISABLED_FLAG: ${memoryStorage.getBooleanProperty("ADS_DISABLED")}")

            // The disabled flag is checked before the state, so a disabled app leaves the state as
            // it was, for example NotReady.
            if (memoryStorage.getBooleanProperty("ADS_DISABLED")) {
                AppLogger.d("NativeAdManager", "Ads are disabled, not loading native ad.")
                return@launch
            }

            AppLogger.d("NativeAdManager", "loadAd() - _adState.value: ${_adState.value}")
            // A second call made while a request is pending or an ad is held returns here. Only
            // NotReady and FailedToLoad go on to start a load.
            if (_adState.value is AdState.Loaded || _adState.value is AdState.Loading) {
                AppLogger.d("NativeAdManager", "Native ad already loaded or loading.")
                return@launch
            }

            // Set before switching to the main thread, so calls that arrive while the loader is
            // being built see Loading and stop at the check above.
            _adState.value = AdState.Loading

            val adUnitId = AD_UNIT_ID_NATIVE_LIVE
            AppLogger.d("NativeAdManager", "loadAd() - Ad Unit ID: $adUnitId")
            AppLogger.d("InitDebug", "📺 [NATIVE] 📌 UNIT_ID: $adUnitId")

            // AdLoader must be created on the Main thread
            withContext(Dispatchers.Main) {
                AppLogger.d("NativeAdManager", "Creating AdLoader on Main thread (UI thread required)")
                // The state stays Loading until one of these two callbacks runs. While it is
                // Loading, both loadAd and recoverFromNetworkFailure skip.
                val adLoader = AdLoader.Builder(contextToUse, adUnitId)
                    .forNativeAd { nativeAd ->
                        val loadDuration = System.currentTimeMillis() - loadStartTime
                        // The guard in loadAd only lets a load start when no ad is held, so this
                        // does not overwrite a Loaded ad from an earlier request.
                        _adState.value = AdState.Loaded(nativeAd)
                        AppLogger.d("NativeAdManager", "Native ad loaded successfully.")
                        AppLogger.d("InitDebug", "📺 [NATIVE] ✅ LOADED successfully in ${loadDuration}ms")
                    }
                    .withAdListener(object : AdListener() {
                        // Leaves the state in FailedToLoad, which recoverFromNetworkFailure treats
                        // as retryable.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            val loadDuration = System.currentTimeMillis() - loadStartTime
                            AppLogger.e("NativeAdManager", "Native Ad failed to load: ${adError.message} (Code: ${adError.code})")
                            AppLogger.d("InitDebug", "📺 [NATIVE] ❌ FAILED in ${loadDuration}ms - Code: ${adError.code}, Message: ${adError.message}")
                            _adState.value = AdState.FailedToLoad
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()

                // Sends one request with a default AdRequest. The result arrives later through the
                // callbacks above, not as a return value.
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Returns null for every state except Loaded, including while a load is still in progress.
     */
    fun getAd(): NativeAd? {
        return when (val state = _adState.value) {
            is AdState.Loaded -> state.ad
            else -> null
        }
    }

    /**
     * The layout inside adView must contain every ID looked up below. A missing ID gives null, and
     * the first use of that view throws.
     */
    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        AppLogger.d("InitDebug", "📺 [NATIVE] 🎬 DISPLAYING - populating native ad view")

        // Get references to the views from the inflated layout
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)
        val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        val priceView = adView.findViewById<TextView>(R.id.ad_price)
        val starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars)
        val storeView = adView.findViewById<TextView>(R.id.ad_store)

        // Set the views on the NativeAdView
        adView.headlineView = headlineView
        // Each asset view is registered with adView before setNativeAd, so the SDK knows which
        // views show which ad asset.
        adView.iconView = iconView
        adView.callToActionView = callToActionView
        adView.advertiserView = advertiserView
        adView.mediaView = mediaView
        adView.bodyView = bodyView
        adView.priceView = priceView
        adView.starRatingView = starRatingView
        adView.storeView = storeView

        // Populate the views with NativeAd content
        headlineView.text = nativeAd.headline

        // With no icon, the ImageView is cleared, so an earlier ad's icon does not stay.
        if (nativeAd.icon != null) {
            iconView.setImageDrawable(nativeAd.icon!!.drawable)
        } else {
            iconView.setImageDrawable(null)
        }

        // Headline, call to action and body are assigned even when the ad leaves them null, which
        // shows an empty view.
        callToActionView.text = nativeAd.callToAction

        // Optional fields use INVISIBLE, so they keep their space and the layout does not shift.
        // When a field is absent, its old text is not cleared, only hidden.
        if (nativeAd.advertiser != null) {
            advertiserView.text = nativeAd.advertiser
            advertiserView.visibility = View.VISIBLE
        } else {
            advertiserView.visibility = View.INVISIBLE
        }

        bodyView.text = nativeAd.body

        if (nativeAd.price != null) {
            priceView.text = nativeAd.price
            priceView.visibility = View.VISIBLE
        } else {
            priceView.visibility = View.INVISIBLE
        }

        if (nativeAd.starRating != null) {
            // The ad gives the rating as a Double, and RatingBar takes a Float.
            starRatingView.rating = nativeAd.starRating!!.toFloat()
            starRatingView.visibility = View.VISIBLE
        } else {
            starRatingView.visibility = View.INVISIBLE
        }

        if (nativeAd.store != null) {
            storeView.text = nativeAd.store
            storeView.visibility = View.VISIBLE
        } else {
            storeView.visibility = View.INVISIBLE
        }

        // Register the native ad object
        adView.setNativeAd(nativeAd)
        AppLogger.d("InitDebug", "📺 [NATIVE] ✅ DISPLAYED - native ad view populated successfully")
    }

    /**
     * Reloads the native ad if it is in the FailedToLoad or NotReady state.
     */
    fun recoverFromNetworkFailure(activity: Activity? = null) {
        // Any other state is only logged. Because loadAd runs its own checks again, ads being
        // disabled still stops this retry.
        if (_adState.value is AdState.FailedToLoad || _adState.value is AdState.NotReady) {
            AppLogger.d(tag, "🔄 [NATIVE_RECOVERY] Native ad in FailedToLoad/NotReady state. Attempting to reload.")
            loadAd(forceReload = true, activity = activity)
        } else {
            AppLogger.d(tag, "⏭️ [NATIVE_RECOVERY] Native ad not in a state requiring recovery (${_adState.value}).")
        }
    }

    /**
     * Destroys the current native ad and resets the state to NotReady.
     */
    fun clearAd() {
        // Only a Loaded ad is destroyed. If a load is still in flight, its callback can still set
        // Loaded or FailedToLoad after this reset.
        val currentAd = getAd()
        if (currentAd != null) {
            currentAd.destroy()
        }
        // Returning to NotReady lets the next loadAd pass its guard.
        _adState.value = AdState.NotReady
    }
}
