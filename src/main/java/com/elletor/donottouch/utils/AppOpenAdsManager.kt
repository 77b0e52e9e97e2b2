/*
 * Loads, caches and shows one app-open full-screen ad, and passes its lifecycle events on to the
 * inherited analytics listener. init stores the ad unit id and clears the one-per-session flag.
 * reloadAd moves the state flow to Loading and starts a load, whose callback object then publishes
 * Loaded or FailedToLoad and schedules up to three retries on failure. showAd checks the premium
 * flag, the activity, the session flag and the ad's age before showing. It keeps the caller's
 * completion callback until the dismiss or show-failure override runs it. All state is held in
 * mutable fields of this singleton, so init must run before reloadAd will load anything.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.elletor.donottouch.PaymentApp
import com.elletor.donottouch.more_apps.MemoryStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * This singleton is set as the full-screen content callback on each loaded ad, so the dismiss and
 * failure overrides below receive that ad's events. Creating it calls PaymentApp.get(), so it must
 * first be accessed after the application object exists.
 */
object AppOpenAdsManager : FirebaseAppOpenAdListener(AdEventType.APP_OPEN, FirebaseAnalytics.getInstance(PaymentApp.get().applicationContext)) {

    /**
     * Ads older than this are treated as not loaded; 4 hours is a cutoff of 14,400,000 ms in
     * wasLoadTimeLessThanNHoursAgo.
     */
    private const val AD_EXPIRY_HOURS = 4
    
    // Test AppOpen ad ID
    @JvmField
    val AD_ID_DEBUG = "ca-app-pub-3940256099942544/9257395921"

    @JvmField
    val AD_ID_DEFAULT = "ca-app-pub-0000000000000000/0000000000" // AppOpen ad unit id

    /**
     * States of the single cached ad: NotReady at start, after dismiss or after expiry in getAd;
     * Loading while a request is in flight; Loaded holding the ad; FailedToLoad after a load
     * error, a show failure or an offline check.
     */
    sealed class AdState {
        object NotReady : AdState()
        object Loading : AdState()
        data class Loaded(val ad: AppOpenAd) : AdState()
        object FailedToLoad : AdState()
    }

    /**
     * Only this object writes the state; other code observes the read-only view below.
     */
    private val _adState = MutableStateFlow<AdState>(AdState.NotReady)
    val adState: StateFlow<AdState> = _adState.asStateFlow()

    /**
     * The collector lives as long as the shared app scope. StateFlow drops equal consecutive
     * values, so setting the same object state twice logs once.
     */
    init {
        // Log every ad state change
        _adState.onEach { state ->
            AppLogger.d(getTag(), "AppOpenAd State Changed: $state")
        }.launchIn(AppCoroutineScope.scope)
    }

    /**
     * Stays null until init, and reloadAd refuses to load while it is null.
     */
    private var lastAdId: String? = null

    private fun getAdRequest(): AdRequest {
        return AdRequestFactory.buildAdRequest(PaymentApp.get().applicationContext)
    }

    private fun getTag(): String {
        return AppOpenAdsManager::class.java.simpleName
    }

    private fun isInit(): Boolean {
        return lastAdId != null
    }

    /**
     * The retry count is reset only by a successful load, not by init or a manual reload, so after
     * three failures there are no more automatic retries until some load succeeds.
     */
    private var appOpenRetryJob: Job? = null
    private var appOpenRetryCount = 0
    
    // Session-based show policy - only one App Open per app session
    private var hasShownThisSession = false

    // Time when the current ad finished loading
    private var adLoadTime: Long = 0
    
    /**
     * Compares milliseconds since adLoadTime with hours times 3,600,000 in Long arithmetic. With
     * hours = 4, an ad loaded 3 hours ago (10,800,000 ms) passes and one loaded 5 hours ago does
     * not.
     */
    private fun wasLoadTimeLessThanNHoursAgo(hours: Int): Boolean {
        return System.currentTimeMillis() - adLoadTime < 3600000L * hours
    }

    /**
     * Returns the ad only when it is Loaded and still fresh. An expired ad is dropped by setting
     * NotReady, but no new load is started here.
     */
    fun getAd(): AppOpenAd? {
        when (val state = _adState.value) {
            is AdState.Loaded -> {
                if (wasLoadTimeLessThanNHoursAgo(AD_EXPIRY_HOURS)) {
                    return state.ad
                }
                // Ad is expired
                AppLogger.d(getTag(), "Ad expired (>4h), marking as not ready")
                _adState.value = AdState.NotReady
                return null
            }
            else -> return null
        }
    }

    /**
     * Set by showAd just before showing and cleared right after being invoked, so each stored
     * callback runs at most once.
     */
    private var currentShowCompletionCallback: (() -> Unit)? = null

    fun hasShownThisSession(): Boolean = hasShownThisSession
    
    /**
     * Resets only the session flag and the id; the ad state and any cached ad are left as they
     * are, and no load is started.
     */
    fun init(adId: String) {
        lastAdId = adId
        hasShownThisSession = false // Reset session policy on init
        AppLogger.d(getTag(), "AppOpenAdsManager initialized with adId: $lastAdId")
        Log.d(getTag(), "🔄 Session reset - App Open available for new session")
    }

    fun isLoading(): Boolean = _adState.value is AdState.Loading

    /**
     * The state becomes NotReady before the callback runs, so a caller that reacts by calling
     * reloadAd is not blocked. No load is started here.
     */
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        _adState.value = AdState.NotReady
        AppLogger.d(getTag(), "🔄 App Open Ad dismissed. Session complete - no reload needed.")
        Log.d(getTag(), "✅ App Open Ad dismissed - one per session policy, no auto-reload")
        currentShowCompletionCallback?.invoke()
        currentShowCompletionCallback = null
    }

    /**
     * The ad object is dropped by moving to FailedToLoad, and the session flag is cleared so a
     * later showAd can show a newly loaded ad.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        AppLogger.e(getTag(), "App Open Ad failed to show full screen content: ${adError.message}")
        FirebaseLogger.logCriticalError("APP_OPEN_SHOW_FAILED", "Ad loaded but failed to show: ${adError.message}", null)
        // Reset session policy so ad can be tried again
        hasShownThisSession = false
        _adState.value = AdState.FailedToLoad
        currentShowCompletionCallback?.invoke() // Call even on failure to proceed with app flow
        currentShowCompletionCallback = null
    }

    // Track when ad loading started for diagnostics
    private var adLoadStartTime: Long = 0
    
    /**
     * A single shared callback object serves every load request. Being nested in the manager, it
     * reads and writes the manager's private fields directly.
     */
    private object AppOpenLoadCallback : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            val elapsedTime = System.currentTimeMillis() - adLoadStartTime
            AppLogger.e(getTag(), "onAdFailedToLoad: ${loadAdError.message} (Code: ${loadAdError.code})")
            AppLogger.d("InitDebug", "📺 [APP_OPEN] ❌ FAILED to load in ${elapsedTime}ms - Code: ${loadAdError.code}, Message: ${loadAdError.message}")
            
            // Log diagnostic info for development
            PaymentApp.analytics?.logEvent("app_open_test_req_fail", null)
            _adState.value = AppOpenAdsManager.AdState.FailedToLoad
            
            // Retry up to 3 times with the delays from AdRetryConfig
            if (appOpenRetryCount < 3) {
                // The delay is picked by the current count: failures one, two and three use
                // indexes 0, 1 and 2, and if the array is shorter its last entry is reused. After
                // the third failure the count is 3 and the else branch stops retrying.
                val retryDelay = AdRetryConfig.APP_OPEN_DELAYS.getOrElse(appOpenRetryCount) { AdRetryConfig.APP_OPEN_DELAYS.last() }
                appOpenRetryCount++
                
                AppLogger.d(AppOpenAdsManager.getTag(), "🔄 [APP_OPEN_RETRY] Scheduling retry #$appOpenRetryCount for App Open ad in ${retryDelay}ms")
                
                // Cancel any existing retry job
                appOpenRetryJob?.cancel()
                // The retry runs on the main dispatcher and passes forceReload true, so the
                // network check in reloadAd is skipped.
                appOpenRetryJob = AppCoroutineScope.scope.launch {
                    kotlinx.coroutines.delay(retryDelay)
                    withContext(Dispatchers.Main) {
                        AppLogger.d(getTag(), "🔄 [APP_OPEN_RETRY] Executing retry #${appOpenRetryCount} for App Open ad")
                        // Use reloadAd() which takes the last known adId
                        reloadAd(true)
                    }
                }
            } else {
                AppLogger.d(AppOpenAdsManager.getTag(), "❌ [APP_OPEN_RETRY] Max retries (3) reached for App Open ad")
            }
        }

        override fun onAdLoaded(ad: AppOpenAd) {
            super.onAdLoaded(ad)
            // This time drives the expiry check in getAd and showAd.
            adLoadTime = System.currentTimeMillis()
            val elapsedTime = adLoadTime - adLoadStartTime
            AppLogger.d(getTag(), "onAdLoaded: Ad loaded successfully at ${adLoadTime}ms")
            AppLogger.d("InitDebug", "📺 [APP_OPEN] ✅ LOADED successfully in ${elapsedTime}ms")
            
            // Cancel any pending retry on success
            appOpenRetryJob?.cancel()
            appOpenRetryJob = null
            // Clearing the count gives later failures a full three retries again.
            appOpenRetryCount = 0
            AppLogger.d(AppOpenAdsManager.getTag(), "✅ [APP_OPEN_SUCCESS] App Open ad loaded successfully, canceling retry job")
            
            // Log successful load
            PaymentApp.analytics?.logEvent("app_open_test_req_success", null)
            
            // The callback is attached before Loaded is published, so any show of this ad reports
            // back to the overrides above.
            ad.fullScreenContentCallback = AppOpenAdsManager
            _adState.value = AppOpenAdsManager.AdState.Loaded(ad)

            AppOpenAdsManager.logAdLoaded()
        }
    }


    /**
     * Does nothing before init or while a load is in flight. Unless forced, being offline sets
     * FailedToLoad without sending a request. It does not check for an existing Loaded ad, so
     * calling it then replaces the cached ad when the new load finishes.
     */
    fun reloadAd(forceReload: Boolean = false, activity: Activity? = null) {
        AppLogger.d(getTag(), "reloadAd() called. isInit: ${isInit()}, current state: ${_adState.value}")
        
        // Simple diagnostic logging for development
        Log.d(getTag(), "🚀 AppOpen reloadAd() - isInit: ${isInit()}, state: ${_adState.value}, lastAdId: $lastAdId")
        
        if (!isInit() || _adState.value is AdState.Loading) {
            AppLogger.d(getTag(), "reloadAd() returning early.")
            Log.d(getTag(), "❌ AppOpen reloadAd() returning early - not initialized or loading")
            return
        }
        
        // Check network availability before loading (unless force reload)
        val isNetworkAvailable = NetworkMonitor.isNetworkAvailable.value
        Log.d(getTag(), "🌐 AppOpen Network check - isAvailable: $isNetworkAvailable")
        if (!forceReload && !isNetworkAvailable) {
            AppLogger.d(getTag(), "Network not available, skipping reloadAd().")
            Log.d(getTag(), "❌ Network not available, skipping AppOpen reloadAd()")
            _adState.value = AppOpenAdsManager.AdState.FailedToLoad
            return
        }
        
        Log.d(getTag(), "✅ All checks passed - loading App Open Ad")
        
        // Loading is set synchronously, before the coroutine starts, so a second call made right
        // away returns early instead of sending a second request.
        _adState.value = AdState.Loading
        adLoadStartTime = System.currentTimeMillis() // Track when loading started
        Log.d(getTag(), "📱 State changed to Loading, calling AppOpenAd.load()")

        // AppOpenAd.load only starts the request; the result arrives later through
        // AppOpenLoadCallback. logAdRequested therefore records the request, not its outcome.
        AppCoroutineScope.scope.launch(Dispatchers.Main) {
            // Use activity context if available, otherwise fall back to app context
            val context = activity ?: PaymentApp.get().applicationContext
            AppOpenAd.load(
                context,
                lastAdId ?: AppOpenAdsManager.AD_ID_DEFAULT,
                getAdRequest(),
                AppOpenLoadCallback
            )
            logAdRequested()
            AppLogger.d(getTag(), "AppOpenAd.load() initiated.")
            Log.d(getTag(), "🚀 AppOpenAd.load() call completed")
        }
    }

    /**
     * Shows the loaded app open ad.
     * @param activity The activity to show the ad on.
     * @param onAdFlowComplete A callback to be invoked when the ad flow is finished (dismissed, failed to show, or not loaded).
     */
    fun showAd(activity: Activity, onAdFlowComplete: (() -> Unit)? = null) {
        // This single snapshot is used by every check below, including the final Loaded test.
        val currentState = _adState.value
        AppLogger.d(getTag(), "showAd() called. Current state: $currentState")
        
        // The premium check comes first: the completion callback runs at once and the session flag
        // is left unchanged.
        val memoryStorage = MemoryStorage.getInstance(activity)
        if (memoryStorage.getBooleanProperty("ADS_DISABLED")) {
            AppLogger.d(getTag(), "App Open Ad disabled - user has premium")
            onAdFlowComplete?.invoke()
            return
        }
        
        // Don't show if activity is finishing or destroyed
        if (activity.isFinishing || activity.isDestroyed) {
            AppLogger.w(getTag(), "\u26A0\uFE0F [SHOW] Activity is finishing or destroyed. Cannot show App Open ad.")
            FirebaseLogger.logCriticalError("APP_OPEN_ACTIVITY_INVALID", "Ad loaded but activity invalid: isFinishing=${activity.isFinishing}, isDestroyed=${activity.isDestroyed}", null)
            // Reset session policy on failure so it can be tried again
            hasShownThisSession = false
            onAdFlowComplete?.invoke()
            return
        }
        
        // Session-based show policy check
        if (hasShownThisSession) {
            AppLogger.d(getTag(), "App Open already shown this session, skipping")
            Log.d(getTag(), "🚫 App Open already shown this session - skipping duplicate show")
            onAdFlowComplete?.invoke()
            return
        }
        
        // An ad older than the expiry is treated as not loaded, as getAd treats it.
        (currentState as? AdState.Loaded)?.takeIf { wasLoadTimeLessThanNHoursAgo(AD_EXPIRY_HOURS) }?.let {
            // Mark as shown for this session
            hasShownThisSession = true
            AppLogger.d(getTag(), "Showing App Open Ad.")
            Log.d(getTag(), "🎯 First App Open show this session - displaying ad")
            FirebaseLogger.logInitDebug("APP_OPEN_SHOW_SUCCESS", "App Open ad successfully triggered for display", 
                mapOf(
                    "activity" to activity.javaClass.simpleName,
                    "ad_age_ms" to (System.currentTimeMillis() - adLoadTime).toString()
                )
            )
            // The callback must be stored before show(), so the dismiss or failure override can
            // find it.
            currentShowCompletionCallback = onAdFlowComplete
            it.ad.show(activity)
        } ?: run {
            AppLogger.d(getTag(), "Cannot show App Open Ad. Ad not in Loaded state.")
            FirebaseLogger.logInitDebug("APP_OPEN_NOT_READY", "Attempted to show App Open ad but state is: $currentState",
                mapOf("state" to currentState.toString(), "activity" to activity.javaClass.simpleName))
            onAdFlowComplete?.invoke()
        }
    }
}
