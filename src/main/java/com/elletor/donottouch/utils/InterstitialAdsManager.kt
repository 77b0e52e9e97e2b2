/*
 * Keeps two interstitial ad units ready for the app's lifetime. Each unit has a MutableStateFlow
 * that moves through NotReady, Loading, Loaded and FailedToLoad; init creates these flows once,
 * and getAdStateFlow hands out read-only views of them. reloadAd starts a Google Mobile Ads load,
 * and its InterstitialAdCallback writes Loaded or FailedToLoad back into the flow and schedules a
 * limited number of delayed retries. showAd shows a Loaded ad and parks the caller's onComplete in
 * showCallbacks; InterstitialFullScreenCallback later records cooldown timestamps, resets the
 * state, runs that callback and reloads the default unit. A network collector started in init
 * requests any unit left in FailedToLoad or NotReady again once connectivity returns.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.elletor.donottouch.PaymentApp
import com.elletor.donottouch.more_apps.MemoryStorage
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Being an object, all state below lives for the whole process and is shared by every caller. The
 * constructor arguments are evaluated the first time the object is touched, so PaymentApp.get()
 * must already return the application by then.
 */
@Suppress("DEPRECATION")
object InterstitialAdsManager : FirebaseInterstitialAdListener(
    AdEventType.INTERSTITIAL,
    FirebaseAnalytics.getInstance(PaymentApp.get().applicationContext)
) {
    private val tag = InterstitialAdsManager::class.java.simpleName
    /**
     * Main.immediate makes a launch from the main thread run at once instead of being posted.
     * SupervisorJob keeps one failing child, such as a retry or the network collector, from
     * cancelling the others. Nothing here cancels this scope, so its children run as long as the
     * process does.
     */
    private val adScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * The states of one ad unit. Only Loaded carries an ad, and its loadTime is what getAd
     * measures against AD_EXPIRY_TIME_MS.
     */
    sealed class AdState {
        object NotReady : AdState() // Not ready to show
        object Loading : AdState()
        // loadTime defaults to the moment this object is built, but onAdLoaded passes the
        // timestamp it took when the load finished.
        data class Loaded(val ad: InterstitialAd, val loadTime: Long = System.currentTimeMillis()) : AdState()
        // Set both when a load fails and when a loaded ad fails to show.
        object FailedToLoad : AdState()
    }
    
    // Retry mechanism variables
    private var tutorialRetryCount = 0
    /**
     * Holds the pending delayed tutorial retry, so a newer failure or a successful load can cancel
     * it; tutorialRetryCount is compared against 3 before another retry is scheduled.
     */
    private var tutorialRetryJob: Job? = null
    /**
     * Plays the same role for the default unit as the tutorial counter and job above.
     */
    private var defaultRetryCount = 0
    private var defaultRetryJob: Job? = null
    

    /**
     * The only ids this manager tracks. Any other id makes reloadAd return at once, getAd return
     * null and isLoading return false; getAdStateFlow throws for it, and showAd treats it as not
     * ready.
     */
    private val managedAdUnits = listOf(
        "YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID",
        "YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID"
    )

    /**
     * The writable side of each unit's state, updated by the load and full-screen callbacks and by
     * getAd when an ad expires.
     */
    private val adStates = ConcurrentHashMap<String, MutableStateFlow<AdState>>()

    // Cache for StateFlow instances to prevent recreation
    private val stateFlowCache = ConcurrentHashMap<String, StateFlow<AdState>>()

    /**
     * Holds at most one pending completion per unit. Each path removes the entry before invoking
     * it, so a callback runs at most once.
     */
    private val showCallbacks = ConcurrentHashMap<String, () -> Unit>()

    /**
     * The flows are filled in before the collector is launched, so the collector and every
     * accessor find both units present.
     */
    init {
        managedAdUnits.forEach { adUnitId ->
            val stateFlow = MutableStateFlow<AdState>(AdState.NotReady)
            adStates[adUnitId] = stateFlow
            // Cache the read-only version
            stateFlowCache[adUnitId] = stateFlow.asStateFlow()
        }

        // Network monitoring for automatic retry on connectivity restoration
        adScope.launch {
            // Collects availability changes for the life of adScope. On each true value both units
            // are checked again, so a unit still in FailedToLoad after its three retries are used
            // up gets another request when the device reconnects.
            NetworkMonitor.isNetworkAvailable().collect { isAvailable ->
                if (isAvailable) {
                    AppLogger.d(tag, "🌐 [NETWORK_MONITOR] Network became available. Checking for failed/not-ready ads.")
                    // Check and reload failed or not-ready ads
                    adStates["YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID"]?.value.let { state ->
                        if (state is AdState.FailedToLoad || state is AdState.NotReady) {
                            // Only FailedToLoad or NotReady trigger a request. A unit that is
                            // already Loading or Loaded is left alone, so a reconnect does not
                            // stack up requests.
                            AppLogger.d(tag, "🔄 [NETWORK_MONITOR] DEFAULT ad was $state. Triggering preload.")
                            preloadDefaultOnly() 
                        }
                    }
                    adStates["YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID"]?.value.let { state ->
                        if (state is AdState.FailedToLoad || state is AdState.NotReady) {
                            AppLogger.d(tag, "🔄 [NETWORK_MONITOR] TUTORIAL ad was $state. Triggering preload.")
                            // The tutorial unit is reloaded through preloadAds with the
                            // application context, the same forced path used at startup.
                            preloadAds(PaymentApp.get().applicationContext)
                        }
                    }
                } else {
                    AppLogger.d(tag, "🌐 [NETWORK_MONITOR] Network became unavailable.")
                }
            }
        }
    }

    
    // Helper function to get screen name (non-nullable)
    private fun getScreenName(activity: Activity): String {
        // Known activities map to fixed names for analytics. Any other activity yields the last
        // package segment, an underscore and its simple class name: class Foo in package
        // com.example.ui gives "ui_Foo", and a class with no package gives "unknown_Foo".
        return when (activity) {
            is com.elletor.donottouch.MainActivity -> "MainActivity"
            is com.elletor.donottouch.activity.SplashActivity -> "SplashActivity"
            is com.elletor.donottouch.activity.TutorialActivity -> "TutorialActivity"
            is com.elletor.donottouch.activity.StatisticsActivity -> "StatisticsActivity"
            is com.elletor.donottouch.activity.StoreActivity -> "StoreActivity"
            is com.elletor.donottouch.activity.CustomAlarmActivity -> "CustomAlarmActivity"
            else -> (activity.javaClass.`package`?.name?.substringAfterLast('.') ?: "unknown") +
                "_" + activity.javaClass.simpleName
        }
    }

    /**
     * Returns the ad only while the unit is Loaded and the ad's age is at most AD_EXPIRY_TIME_MS;
     * otherwise it returns null. Example: an ad loaded at t=0 and asked for at t=14,400,001 has
     * age 14,400,001, which is above 14,400,000, so the caller gets null and a reload starts.
     * Asked for at exactly 14,400,000, the ad is still returned.
     */
    fun getAd(adUnitId: String): InterstitialAd? {
        val currentState = adStates[adUnitId]?.value
        val now = System.currentTimeMillis()
        
        AppLogger.d(tag, "🔍 [CHECK] getAd() for $adUnitId at ${now}ms. State: $currentState")
        
        return when (currentState) {
            is AdState.Loaded -> {
                val age = now - currentState.loadTime
                if (age > AD_EXPIRY_TIME_MS) {
                    AppLogger.d(tag, "⏰ [EXPIRED] Ad for $adUnitId expired after ${age}ms. Reloading.")
                    // NotReady is set before reloadAd so the expired ad is never returned again,
                    // even if reloadAd then skips the request because the network is down.
                    adStates[adUnitId]?.value = AdState.NotReady
                    reloadAd(adUnitId, context = PaymentApp.get().applicationContext)
                    null
                } else {
                    AppLogger.d(tag, "✅ [CHECK] Ad ready for $adUnitId (age: ${age}ms)")
                    currentState.ad
                }
            }
            else -> {
                AppLogger.d(tag,"❌ [CHECK] Ad not ready for $adUnitId. State: $currentState")
                null
            }
        }
    }

    /**
     * Returns the cached read-only flow, so every collector of a unit observes the same instance.
     * An unmanaged id throws instead of returning a flow that would never change.
     */
    fun getAdStateFlow(adUnitId: String): StateFlow<AdState> {
        return stateFlowCache[adUnitId] ?: throw IllegalArgumentException("Unknown ad unit: $adUnitId. Managed units: $managedAdUnits")
    }

    fun isLoading(adUnitId: String): Boolean {
        return adStates[adUnitId]?.value is AdState.Loading
    }

    private fun getAdRequest(): AdRequest = AdRequestFactory.buildAdRequest(PaymentApp.get().applicationContext)

    
    /**
     * Forces a load of the tutorial unit, which skips both the network check and the Loading guard
     * in reloadAd. The given context is what InterstitialAd.load receives.
     */
    fun preloadAds(context: Context) {
        val timestamp = System.currentTimeMillis()
        AppLogger.d(tag, "🚨 [DEBUG] preloadAds() (Tutorial only) CALLED at ${timestamp}ms")
        AppLogger.d("InitDebug", "📺 [INTERSTITIAL] 🚀 PRELOAD started for Tutorial ad at ${timestamp}ms")
        
        // Only preload Tutorial - Default will be loaded when needed
        adScope.launch {
            AppLogger.d(tag, "🚀 [PRELOAD] Starting Tutorial interstitial preload")
            reloadAd("YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID", true, context)
        }
    }
    
    /**
     * Also called by the network collector. Forcing means a unit already in Loading is requested
     * again.
     */
    fun preloadDefaultOnly() {
        val timestamp = System.currentTimeMillis()
        AppLogger.d(tag, "🚨 [DEBUG] preloadDefaultOnly() CALLED at ${timestamp}ms")
        
        // Preload Default ad only - forceReload=true to bypass network check
        adScope.launch {
            AppLogger.d(tag, "🔄 [DELAYED] Loading INTERSTITIAL_DEFAULT")
            reloadAd("YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID", true, PaymentApp.get().applicationContext)
        }
    }

    /**
     * An unmanaged id returns at once. A non-forced call is skipped while the unit is Loading or
     * while NetworkMonitor reports no connection. A forced call skips both checks, so forcing
     * during Loading starts a second request, and whichever callback finishes last sets the state.
     */
    fun reloadAd(adUnitId: String, forceReload: Boolean = false, context: Context, activityForShowing: Activity? = null) {
        val adState = adStates[adUnitId] ?: return
        
        if (adState.value is AdState.Loading && !forceReload) {
            AppLogger.d(tag, "Ad for $adUnitId is already loading. Skipping reload.")
            return
        }

        // If not forceReload and network is not available, skip to avoid unnecessary calls.
        // For forceReload (used for preload), always attempt to load.
        if (!forceReload && !NetworkMonitor.isNetworkAvailable().value) {
            AppLogger.d(tag, "Network not available and not forcing, skipping reloadAd for $adUnitId.")
            return
        }

        // If forceReload, we bypass the network check and attempt to load immediately.
        // The network will be available or not, but we must try.
        if (forceReload && !NetworkMonitor.isNetworkAvailable().value) {
             AppLogger.d("InitDebug", "🚀 [FORCE] Bypassing network check for $adUnitId - forceReload=true")
        }

        // Loading is published before the request is made; this is what later non-forced calls see
        // as the in-flight guard.
        adState.value = AdState.Loading
        val requestTime = System.currentTimeMillis()
        AppLogger.d(tag,"📡 [REQUEST] Requesting InterstitialAd for $adUnitId at ${requestTime}ms")
        
        // load returns right away. The result arrives later on InterstitialAdCallback, which
        // carries the unit id and request time so it can report latency.
        InterstitialAd.load(
            context,
            adUnitId,
            getAdRequest(),
            InterstitialAdCallback(adUnitId, requestTime)
        )
        
        // Log cache stats
        logCacheStats()
    }
    
    // Global Ad Buffer Configuration
    private const val AD_EXPIRY_TIME_MS = 14400000L // 4 hours
    private const val PRELOAD_PRIORITY_DELAY_MS = 200L
    
    /**
     * A new instance is created for each request. Because it is nested inside the object, it
     * reaches adStates, the retry fields and adScope directly.
     */
    private class InterstitialAdCallback(
        private val adUnitId: String,
        private val requestTime: Long
    ) : InterstitialAdLoadCallback() {
        /**
         * Marks the unit FailedToLoad, then schedules a forced retry if fewer than three retries
         * have been scheduled for that unit so far in this process.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            val loadTime = System.currentTimeMillis() - requestTime
            AppLogger.e(tag,"❌ [FAILED] Ad failed for $adUnitId after ${loadTime}ms: ${error.message} (Code: ${error.code})")
            AppLogger.d("InitDebug", "📺 [INTERSTITIAL] ❌ FAILED $adUnitId in ${loadTime}ms - Code: ${error.code}, Message: ${error.message}")
            
            adStates[adUnitId]?.value = AdState.FailedToLoad
            
            // Retry logic for tutorial ads
            if (adUnitId == "YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID") {
                // The delay is chosen by how many retries came before, clamped to the last entry
                // of the list. Example: with a two-entry list, the first failure waits entry 0,
                // the second waits entry 1 and the third reuses the last entry; a fourth failure
                // schedules nothing.
                if (tutorialRetryCount < 3) {
                    // Pick the delay by retry count
                    val delay = if (tutorialRetryCount < AdRetryConfig.TUTORIAL_DELAYS.size) {
                        AdRetryConfig.TUTORIAL_DELAYS[tutorialRetryCount]
                    } else AdRetryConfig.TUTORIAL_DELAYS.last()
                    tutorialRetryCount++
                    AppLogger.d(tag, "🔄 [TUTORIAL_RETRY] Scheduling retry #$tutorialRetryCount in ${delay}ms")
                    
                    // Cancelling the previous job keeps only one retry timer alive per unit, so
                    // two timers can't fire loads for the same unit.
                    tutorialRetryJob?.cancel() // Cancel any existing retry job
                    tutorialRetryJob = adScope.launch {
                        delay(delay)
                        AppLogger.d(tag, "🔄 [TUTORIAL_RETRY] Executing retry #$tutorialRetryCount")
                        // The retry is forced, so it runs even while offline and even if another
                        // request has set Loading in the meantime.
                        reloadAd("YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID", true, PaymentApp.get().applicationContext)
                    }
                }
            }
            // Retry logic for default ads with progressive delays
            else if (adUnitId == "YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID") {
                if (defaultRetryCount < 3) {
                    // The default unit uses the same indexing and clamping against its own delay
                    // list.
                    val delay = if (defaultRetryCount < AdRetryConfig.DEFAULT_DELAYS.size) {
                        AdRetryConfig.DEFAULT_DELAYS[defaultRetryCount]
                    } else AdRetryConfig.DEFAULT_DELAYS.last()
                    defaultRetryCount++

                    AppLogger.d(tag, "🔄 [DEFAULT_RETRY] Scheduling retry #$defaultRetryCount in ${delay}ms")
                    
                    // As with the tutorial unit, any earlier pending retry is replaced rather than
                    // stacked.
                    defaultRetryJob?.cancel() // Cancel any existing retry job
                    defaultRetryJob = adScope.launch {
                        delay(delay)
                        AppLogger.d(tag, "🔄 [DEFAULT_RETRY] Executing retry #$defaultRetryCount")
                        reloadAd("YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID", true, PaymentApp.get().applicationContext)
                    }
                }
            }
        }

        /**
         * Cancels any pending retry for this unit. The full-screen callback is attached before
         * Loaded is published, so any caller that sees Loaded and shows the ad already has
         * dismissal handling in place.
         */
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            val loadTime = System.currentTimeMillis() - requestTime
            val currentTime = System.currentTimeMillis()
            
            AppLogger.d(tag,"✅ [SUCCESS] Ad loaded for $adUnitId in ${loadTime}ms at $currentTime")
            AppLogger.d("InitDebug", "📺 [INTERSTITIAL] ✅ LOADED $adUnitId successfully in ${loadTime}ms")
            
            // Cancel any pending retry job since ad loaded successfully
            if (adUnitId == "YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID") {
                tutorialRetryJob?.cancel()
                tutorialRetryJob = null
                AppLogger.d(tag, "✅ [TUTORIAL_SUCCESS] TUTORIAL ad loaded successfully, canceling retry job")
            }
            if (adUnitId == "YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID") {
                defaultRetryJob?.cancel()
                defaultRetryJob = null
            }
            
            ad.fullScreenContentCallback = InterstitialFullScreenCallback(adUnitId)
            // currentTime becomes loadTime, so expiry counts from when the ad arrived, not from
            // when it was requested.
            adStates[adUnitId]?.value = AdState.Loaded(ad, currentTime)
        }
    }

    /**
     * Bound to one unit id and attached to each ad loaded for it; it drives cleanup and reloading
     * after the ad is displayed.
     */
    private class InterstitialFullScreenCallback(
        private val adUnitId: String
    ) : FullScreenContentCallback() {

        /**
         * Stores the global last-show date, writes default_interstitial_last_shown after either
         * unit closes, sets the unit to NotReady, runs the parked callback 80 ms later and reloads
         * only the default unit. Dismissing the tutorial ad therefore restarts the default unit's
         * cooldown window as well.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            
            // Save last ad show time for global cooldown
            MemoryStorage.getInstance(PaymentApp.get().applicationContext).setLastAdShowDate(Date())
            
            // Save specific cooldown tracking based on which ad was shown
            if (adUnitId == "YOUR_DEFAULT_INTERSTITIAL_AD_UNIT_ID") {
                val timestamp = System.currentTimeMillis()
                MemoryStorage.getInstance(PaymentApp.get().applicationContext)
                    .setLongProperty("default_interstitial_last_shown", timestamp)
                AppLogger.d(tag, "✅ [COOLDOWN] Default interstitial cooldown saved on dismissal")
            } else if (adUnitId == "YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID") {
                // Reset Default cooldown after Tutorial to give user grace period
                MemoryStorage.getInstance(PaymentApp.get().applicationContext)
                    .setLongProperty("default_interstitial_last_shown", System.currentTimeMillis())
                AppLogger.d(tag, "✅ [COOLDOWN] Default cooldown reset after tutorial - giving user grace period")
            }
            
            // Reset state to allow reload
            adStates[adUnitId]?.value = AdState.NotReady
            
            AppLogger.d(tag, "🔄 [BUFFER] Ad for $adUnitId dismissed. Immediately reloading to refill buffer.")
            AppLogger.d("InitDebug", "📺 [INTERSTITIAL] ✅ DISMISSED $adUnitId - user closed ad")
            
            // Run the registered callback on the main thread after an 80ms delay
            Handler(Looper.getMainLooper()).postDelayed({
                // Removing the entry before invoking it ensures the callback runs at most once. If
                // an earlier path already removed it, only the warning is logged.
                showCallbacks.remove(adUnitId)?.let { callback ->
                    AppLogger.d(tag, "✅ [DELAYED_CALLBACK] Executing navigation callback for $adUnitId")
                    callback.invoke()
                } ?: run {
                    AppLogger.d(tag, "⚠️ [DELAYED_CALLBACK] Callback was already removed for $adUnitId (activity destroyed?)")
                }
            }, 80L)
            
            // Reload the ad to refill the buffer
            if (adUnitId != "YOUR_TUTORIAL_INTERSTITIAL_AD_UNIT_ID") { // Don't reload Tutorial as it's one-time
                // This reload is not forced, so it is skipped while offline; the network collector
                // then finds the unit NotReady and loads it once connectivity returns.
                reloadAd(adUnitId, forceReload = false, context = PaymentApp.get().applicationContext)
            } else {
                AppLogger.d(tag, "🚫 [TUTORIAL] Skipping reload for one-time tutorial interstitial")
            }
        }

        /**
         * Unlike dismissal, the parked callback runs at once, and the unit is reloaded whichever
         * unit it is, the tutorial unit included. The FailedToLoad state set here is also what the
         * network collector reacts to.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            AppLogger.e(tag, "Ad for $adUnitId failed to show: ${adError.message}")
            AppLogger.d("InitDebug", "📺 [INTERSTITIAL] ❌ SHOW_FAILED $adUnitId - Code: ${adError.code}, Message: ${adError.message}")
            
            // Log Firebase critical error for ad show failure
            com.elletor.donottouch.utils.FirebaseLogger.logCriticalError(
                "INTERSTITIAL_SHOW_FAILED",
                "Ad $adUnitId loaded but failed to show: ${adError.message}",
                null
            )
            
            // Reset state to allow reload
            adStates[adUnitId]?.value = AdState.FailedToLoad
            
            // Execute callback even if ad failed to show
            showCallbacks.remove(adUnitId)?.invoke()
            
            // Reload the ad for next time
            reloadAd(adUnitId, context = PaymentApp.get().applicationContext)
        }

        /**
         * Only logs. The state stays Loaded until dismissal or a show failure changes it.
         */
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            AppLogger.d(tag,"Ad for $adUnitId showed full screen content.")
            AppLogger.d("InitDebug", "📺 [INTERSTITIAL] 🎬 DISPLAYED $adUnitId - ad is now showing")
        }
    }

    /**
     * On every path onComplete either runs right away (activity finishing or destroyed, activity
     * not RESUMED, ad not Loaded) or is parked for the full-screen callback, so callers can chain
     * navigation on it.
     */
    fun showAd(activity: Activity, adUnitId: String, onComplete: (() -> Unit)? = null) {
        val currentState = adStates[adUnitId]?.value
        val showTime = System.currentTimeMillis()
        AppLogger.d(tag,"🎬 [SHOW] showAd() called for $adUnitId at ${showTime}ms. State: $currentState")

        // Final lifecycle check before showing.
        if (activity.isFinishing || activity.isDestroyed) {
            AppLogger.w(tag,"⚠️ [SHOW] Activity is finishing or destroyed for $adUnitId. Cannot show ad.")
            
            // Log critical error to Firebase
            com.elletor.donottouch.utils.FirebaseLogger.logCriticalError(
                "INTERSTITIAL_ACTIVITY_INVALID",
                "Ad $adUnitId loaded but activity invalid: isFinishing=${activity.isFinishing}, isDestroyed=${activity.isDestroyed}",
                null
            )
            
            // Clears any callback left for this unit by an earlier showAd, so it can't run later
            // alongside this call's onComplete.
            showCallbacks.remove(adUnitId) // Clean up callback
            onComplete?.invoke() // Execute callback to ensure redirection continues
            return
        }
        
        // Only check the lifecycle state if activity implements LifecycleOwner
        val lifecycleOwner = activity as? androidx.lifecycle.LifecycleOwner
        // Activities that are not LifecycleOwner skip this check. For the rest, any state below
        // RESUMED, such as STARTED, counts as not visible, so no ad is shown and onComplete runs.
        if (lifecycleOwner != null && !lifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            AppLogger.w(tag,"⚠️ [LIFECYCLE] Activity not RESUMED for $adUnitId (state: ${lifecycleOwner.lifecycle.currentState}). Skipping ad show.")
            
            // Log as non-critical issue
            com.elletor.donottouch.utils.FirebaseLogger.logInitDebug(
                "INTERSTITIAL_LIFECYCLE_SKIP",
                "Ad $adUnitId skipped due to lifecycle state: ${lifecycleOwner.lifecycle.currentState}",
                mapOf(
                    "ad_unit" to adUnitId,
                    "lifecycle_state" to lifecycleOwner.lifecycle.currentState.toString(),
                    "screen_name" to getScreenName(activity),
                    "activity_class" to activity.javaClass.simpleName,
                    "timestamp_readable" to java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US).format(java.util.Date())
                )
            )
            
            showCallbacks.remove(adUnitId) // Clean up callback
            onComplete?.invoke() // Execute callback immediately
            return
        }
        
        // The state is read directly rather than through getAd, so no age check is applied before
        // showing.
        when (currentState) {
            is AdState.Loaded -> {
                AppLogger.d(tag,"✅ [SHOW] Showing Interstitial Ad for $adUnitId")
                AppLogger.d("InitDebug", "📺 [INTERSTITIAL] 🎬 SHOWING ad for $adUnitId at ${showTime}ms")
                
                // Register callback to be called after ad dismissal or failure
                showCallbacks.remove(adUnitId) // Ensure no old callbacks
                // A null onComplete leaves no entry, so the dismissal handler later finds nothing
                // and just logs a warning.
                if (onComplete != null) {
                    showCallbacks[adUnitId] = onComplete
                }
                
                // From here, the ad's InterstitialFullScreenCallback owns the rest of the flow:
                // state reset, the parked callback and reloading.
                currentState.ad.show(activity)
            }
            else -> {
                // Reached for NotReady, Loading, FailedToLoad, and for an unmanaged id whose state
                // is null; in each case a non-forced reload is attempted and onComplete runs at
                // once.
                AppLogger.d(tag,"⚠️ [SHOW] Cannot show ad for $adUnitId. State: $currentState")
                AppLogger.d("InitDebug", "📺 [INTERSTITIAL] ⚠️ CANNOT SHOW $adUnitId - State: $currentState")
                
                // Log when user tries to show but ad not ready (analytics event)
                com.elletor.donottouch.utils.FirebaseLogger.logInitDebug(
                    "INTERSTITIAL_NOT_READY",
                    "Attempted to show $adUnitId but state is: $currentState",
                    mapOf(
                        "ad_unit" to adUnitId,
                        "state" to currentState.toString(),
                        "screen_name" to getScreenName(activity),
                        "activity_class" to activity.javaClass.simpleName,
                        "timestamp_readable" to java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.US).format(java.util.Date())
                    )
                )
                
                // Try to reload if not ready
                reloadAd(adUnitId, forceReload = false, context = activity, activityForShowing = activity)
                // Execute callback immediately if ad not ready to prevent waiting
                onComplete?.invoke()
            }
        }
    }
}
