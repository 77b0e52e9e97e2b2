package com.elletor.donottouch.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.elletor.donottouch.more_apps.MemoryStorage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx2.rxSingle

object BannerAdsUtil {

    // --- RECOMMENDED: Centralize your Ad Unit IDs ---
    private const val AD_UNIT_ID_DEBUG = "ca-app-pub-3940256099942544/6300978111"
    private const val AD_UNIT_ID_LIVE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    // BannerAd durumlarını yönet - NotReady ile başla çünkü henüz hiçbir şey yükenmedi
    private val _adState = MutableStateFlow<AdState>(AdState.NotReady)
    /**
     * Read-only view of _adState, for outside observers.
     */
    val adState: StateFlow<AdState> = _adState.asStateFlow()

    // Track memory cleanup timing for efficient rate-limited maintenance
    private var lastCleanupTime = 0L
    private val registeredAdViews = ConcurrentHashMap<Int, WeakReference<AdView>>()

    // Memory management constants
    private const val MAX_AD_VIEWS_THRESHOLD = 50  // Cleanup trigger threshold
    private const val CLEANUP_INTERVAL_MS = 60_000L // 1 minute periodic cleanup

    // State observer for debugging ad state changes
    init {
        // StateFlow skips values equal to the current one, so the same state set twice in a row is
        // logged once.
        adState
            .onEach { state ->
                AppLogger.d("BannerAdsUtil", "BannerAd State Changed: $state")
            }
            .launchIn(AppCoroutineScope.scope)
    }

    // Track active background RxJava disposables for memory management
    private val activeDisposables = mutableSetOf<Disposable>()


    @Deprecated("Use addAdViewInBackground")
    @JvmStatic
    fun addAdView(adContainer: FrameLayout?, activity: Activity, forceReload: Boolean = false) {
        AppLogger.d("BannerAdsUtil", "addAdView() called with forceReload=$forceReload.")

        val adView = createBannerAdView(activity, forceReload)

        // Runs on the caller's thread. When ads are disabled the container is left as it is,
        // whereas addAdViewInBackground hides it.
        if (adContainer != null && adView != null) {
            adContainer.removeAllViews()
            adContainer.addView(adView)
            loadBanner(adView)

            // Register AdView for memory management
            registerAdView(adView)
        }
    }

    /**
     * Creates the banner AdView on the main thread, which views and the ads SDK need, then adds it
     * to the provided FrameLayout container and starts loading it.
     * The container is hidden if the ad view cannot be created.
     */
    @JvmStatic
    fun addAdViewInBackground(
        adContainer: FrameLayout?,
        activity: Activity,
        forceReload: Boolean = false
    ): Disposable {
        AppLogger.d(
            "BannerAdsUtil",
            "addAdViewInBackground() called with forceReload=$forceReload"
        )

        return try {
            rxSingle(Dispatchers.Main) {
                // Runs on the main thread: an AdView can be built only there.
                AppLogger.d("BannerAdsUtil", "Creating AdView on the main thread")

                val adViewResult = createBannerAdView(activity, forceReload)

                // Turns "ads disabled" into an error, so that case also goes through the error
                // handler and hides the container.
                adViewResult
                    ?: throw NullPointerException("AdView could not be created, it was null")
            }
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { adView ->
                        // This block runs on the main thread to safely update the UI
                        AppLogger.d(
                            "BannerAdsUtil",
                            "AdView created successfully, now adding to UI on main thread"
                        )
                        AppLogger.d("InitDebug", "📺 [BANNER] 🎯 CREATED AdView successfully")
                        // With a null container the created view is discarded: it is never added,
                        // loaded or registered.
                        adContainer?.apply {
                            removeAllViews()
                            addView(adView)
                            loadBanner(adView)
                            // Register AdView for memory management
                            registerAdView(adView)
                        }
                    },
                    { error ->
                        AppLogger.e(
                            "BannerAdsUtil",
                            "Error during ad creation: ${error.message}",
                            error
                        )
                        AppLogger.d("InitDebug", "📺 [BANNER] ❌ CREATION_FAILED - ${error.message}")

                        // Gracefully hide banner area when ads not available
                        activity.runOnUiThread {
                            adContainer?.visibility = View.GONE
                        }
                    }
                ).also {
                    // Track disposable for memory management
                    synchronized(activeDisposables) {
                        // Kept until cleanup(), even after the stream has completed.
                        activeDisposables.add(it)
                    }
                }
        } catch (e: ExceptionInInitializerError) {
            AppLogger.e(
                "BannerAdsUtil",
                "⚠️ RxJava initialization error - banner loading skipped",
                e
            )
            // Gracefully hide banner area
            activity.runOnUiThread {
                adContainer?.visibility = View.GONE
            }
            Disposables.empty()
        } catch (e: NoClassDefFoundError) {
            AppLogger.e("BannerAdsUtil", "⚠️ RxJava classes missing - banner loading skipped", e)
            // Gracefully hide banner area
            activity.runOnUiThread {
                adContainer?.visibility = View.GONE
            }
            Disposables.empty()
        } catch (e: Exception) {
            AppLogger.e(
                "BannerAdsUtil",
                "⚠️ Unexpected error during banner setup - skipping",
                e
            )
            // Gracefully hide banner area
            activity.runOnUiThread {
                adContainer?.visibility = View.GONE
            }
            Disposables.empty()
        }
    }

    /**
     * Clean up dead weak references from registered ad views
     * This prevents memory leaks and should be called periodically or when threshold is exceeded
     */
    private fun cleanupDeadReferences() {
        val initialSize = registeredAdViews.size
        // Collects the keys first, then removes them, so the map is not changed during the filter.
        val keysToRemove = registeredAdViews.filter { it.value.get() == null }.keys.toList()

        keysToRemove.forEach { key ->
            registeredAdViews.remove(key)
        }

        val finalSize = registeredAdViews.size
        if (keysToRemove.isNotEmpty()) {
            AppLogger.d(
                "BannerAdsUtil",
                "Cleaned up ${keysToRemove.size} dead AdView references ($initialSize → $finalSize)"
            )
        }
    }

    @JvmStatic
    private fun createBannerAdView(activity: Activity, forceReload: Boolean): AdView? {
        AppLogger.d("BannerAdsUtil", "createBannerAdView() called with forceReload=$forceReload.")

        // Banner reklam gösterilmeli mi?
        if (MemoryStorage.getInstance(activity).getBooleanProperty("ADS_DISABLED")) {
           AppLogger.d("BannerAdsUtil", "Ads are disabled, not creating banner ad view.")
            return null // Reklamlar kapalıysa AdView oluşturma
        }

        val adUnitId = AD_UNIT_ID_LIVE
        AppLogger.d("BannerAdsUtil", "createBannerAdView() - Ad Unit ID: $adUnitId")

        val newAdView = AdView(activity).apply {
            AppLogger.d("BannerAdsUtil", "createBannerAdView() - AdView hash: ${this.hashCode()}")

            adListener = FirebaseEventAdListener(AdEventType.BANER, FirebaseAnalytics.getInstance(activity))
            this.adUnitId = adUnitId

            // Prevent focus grabbing from other UI elements
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            setAdSize(getAdSize(activity))
        }

        return newAdView
    }

    private fun getAdSize(activity: Activity): AdSize {
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display  // For API 30+ (Android 11 and above)
        } else {
            @Suppress("DEPRECATION")
            (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        }

        val displayMetrics = DisplayMetrics().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30+ the real metrics cover the full display rather than only the
                // app-usable area.
                display?.getRealMetrics(this)
            } else {
                @Suppress("DEPRECATION")
                display?.getMetrics(this)
            }
        }

        val density = displayMetrics.density
        val adWidthPixels = displayMetrics.widthPixels.toFloat()
        // Converts pixels to dp for the adaptive size, e.g. 1080 px / 2.625 density = 411 dp. With
        // a null display both fields stay 0, 0f / 0f is NaN, and toInt() gives 0.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    @JvmStatic
    fun loadBanner(adView: AdView, forceReload: Boolean = false) {
        AppLogger.d("BannerAdsUtil", "loadBanner() called for AdView hash: ${adView.hashCode()}")
        AppLogger.d("BannerAdsUtil", "loadBanner() - _adState.value: ${_adState.value}")

        val adRequest = AdRequest.Builder().build()
        var timeoutJob: Job? = null

        // AdView'in orijinal listener'ını sakla
        val originalListener = adView.adListener

        // Captures whichever listener is set at this moment (normally the FirebaseEventAdListener
        // from createBannerAdView) and forwards every callback to it before updating state, so
        // analytics still sees each event.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()

                // Orijinal listener'ı çağır
                originalListener?.onAdLoaded()

                // Kendi state yönetimini de yap
                AppLogger.d(
                    "BannerAdsUtil",
                    "Banner ad loaded successfully for hash: ${adView.hashCode()}."
                )
                AppLogger.d("InitDebug", "📺 [BANNER] ✅ LOADED successfully - hash: ${adView.hashCode()}")
                // _adState is shared by all banners, so it reflects whichever banner reported
                // last, not any single view.
                _adState.value = AdState.Loaded
                (adView.parent as? FrameLayout)?.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

                // Orijinal listener'ı çağır
                originalListener?.onAdFailedToLoad(loadAdError)

                // Kendi state yönetimini de yap
                AppLogger.e(
                    "BannerAdsUtil",
                    "Banner ad failed to load: ${loadAdError.message} (Code: ${loadAdError.code})"
                )
                AppLogger.d("InitDebug", "📺 [BANNER] ❌ LOAD_FAILED - Code: ${loadAdError.code}, Message: ${loadAdError.message}")
                _adState.value = AdState.FailedToLoad
                (adView.parent as? FrameLayout)?.visibility = View.GONE
            }

            override fun onAdOpened() {
                super.onAdOpened()
                originalListener?.onAdOpened()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                originalListener?.onAdClicked()
                AppLogger.d("InitDebug", "📺 [BANNER] 🖱️ CLICKED - user interaction")
            }

            override fun onAdClosed() {
                super.onAdClosed()
                originalListener?.onAdClosed()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                originalListener?.onAdImpression()
                AppLogger.d("InitDebug", "📺 [BANNER] 👁️ IMPRESSION - ad displayed to user")
            }
        }

        // Clean up when view is detached
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                AppLogger.d("BannerAdsUtil", "AdView attached to window: ${adView.hashCode()}")
            }

            override fun onViewDetachedFromWindow(v: View) {
                AppLogger.d("BannerAdsUtil", "AdView detached from window: ${adView.hashCode()}")
                timeoutJob?.cancel()

                // Unregister AdView when detached
                unregisterAdView(adView)
            }
        })
        AppLogger.d("BannerAdsUtil", "Calling adView.loadAd() for hash: ${adView.hashCode()}")
        AppLogger.d("InitDebug", "📺 [BANNER] 🚀 LOADING started for hash: ${adView.hashCode()}")
        adView.loadAd(adRequest)
    }

    /**
     * Register AdView for memory management and automatic cleanup
     */
    private fun registerAdView(adView: AdView) {
        // Check if we need cleanup based on threshold
        if (registeredAdViews.size > MAX_AD_VIEWS_THRESHOLD) {
            cleanupDeadReferences()
            AppLogger.d(
                "BannerAdsUtil",
                "Threshold cleanup triggered: size was ${registeredAdViews.size}"
            )
        }

        // Keyed by hashCode, so two live AdViews with the same hash share one slot and the later
        // one replaces the earlier. The WeakReference lets a dropped view be collected without
        // unregistering.
        registeredAdViews[adView.hashCode()] = WeakReference(adView)
        AppLogger.d("BannerAdsUtil", "Registered AdView: ${adView.hashCode()}")

        // Periodic cleanup check (time-based)
        val currentTime = System.currentTimeMillis()
        // lastCleanupTime starts at 0, so the first registration always runs a cleanup.
        if (currentTime - lastCleanupTime > CLEANUP_INTERVAL_MS) {
            cleanupDeadReferences()
            lastCleanupTime = currentTime
            AppLogger.d("BannerAdsUtil", "Periodic cleanup triggered: ${CLEANUP_INTERVAL_MS}ms elapsed")
        }
    }

    /**
     * Unregister AdView when detached from window
     */
    private fun unregisterAdView(adView: AdView) {
        // A view that is detached drops out of reloadAllRegisteredBanners even if it is attached
        // again later, unless it is registered again.
        registeredAdViews.remove(adView.hashCode())
        AppLogger.d("BannerAdsUtil", "Unregistered AdView: ${adView.hashCode()}")
    }

    /**
     * Comprehensive cleanup method for memory management
     * Safe to call multiple times
     */
    fun cleanup() {
        val adViewsCount = registeredAdViews.size
        AppLogger.d("BannerAdsUtil", "Starting cleanup - clearing $adViewsCount ad views")

        // Clean up dead references first
        cleanupDeadReferences()

        // Clear RxJava streams to prevent memory leaks
        val activeDisposablesCount = synchronized(activeDisposables) {
            // Counts every tracked disposable, including ones already disposed.
            val count = activeDisposables.size
            activeDisposables.forEach { disposable ->
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
            activeDisposables.clear()
            count
        }

        if (activeDisposablesCount > 0) {
            AppLogger.d(
                "BannerAdsUtil",
                "Disposed $activeDisposablesCount active RxJava streams"
            )
        }

        // Clear all ad view references
        val finalAdViewsCount = registeredAdViews.size
        // After this, reloadAllRegisteredBanners does nothing until new views are registered.
        registeredAdViews.clear()

        AppLogger.d(
            "BannerAdsUtil",
            "Cleanup completed - final stats: $adViewsCount → 0 AdViews, cleared $finalAdViewsCount remaining references"
        )
    }

    /**
     * Reloads all registered banner ads.
     * Dead references are removed before reloading.
     */
    fun reloadAllRegisteredBanners() {
        AppLogger.d("BannerAdsUtil", "Reloading all registered banner ads.")
        // Drops collected views first, so only views still reachable are reloaded.
        cleanupDeadReferences()
        registeredAdViews.forEach { (hashCode, adViewRef) ->
            adViewRef.get()?.let { adView ->
                AppLogger.d("BannerAdsUtil", "Loading banner ad for hash: $hashCode")
                loadBanner(adView, true)
            }
        }
    }

    sealed class AdState {
        object NotReady : AdState()        // Henüz load edilmedi (INITIAL state)
        object Loading : AdState()         // Load işlemi devam ediyor
        object Loaded : AdState()          // Başarıyla load edildi
        object FailedToLoad : AdState()    // Load başarısız oldu
    }
}
