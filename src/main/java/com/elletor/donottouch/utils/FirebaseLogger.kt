/*
 * Turns free-form log lines into Firebase Analytics events and reports critical errors to
 * Crashlytics. logInitDebug is the entry point: it wraps the text in a LogEntry on an IO coroutine
 * and classifies it by substring checks into ad-performance, app-performance or generic init
 * events. Each of those builders switches to the main thread and fills a Bundle with fields parsed
 * from the message text plus device data. logCriticalError records to Crashlytics on the caller's
 * thread and then feeds the same text through logInitDebug. Analytics calls go through a nullable
 * PaymentApp.analytics, so events are dropped without error while it is null.
 */
package com.elletor.donottouch.utils

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elletor.donottouch.PaymentApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * FIREBASE LOGGING SYSTEM
 *
 * Sends important events to Firebase Analytics/Crashlytics
 * for analytics and performance monitoring.
 */
object FirebaseLogger {

    // Pending logs cache for batching
    private val pendingLogs = ConcurrentHashMap<String, List<LogEntry>>()
    private const val BATCH_SIZE = 10
    private const val BATCH_TIMEOUT_MS = 30000L // 30 seconds

    // Firebase event names
    private const val EVENT_INIT_DEBUG = "init_debug"
    /**
     * Each category builder sends under exactly one of these names, while logAdRevenue uses its
     * own literal event name.
     */
    private const val EVENT_AD_PERFORMANCE = "ad_performance"
    private const val EVENT_APP_PERFORMANCE = "app_performance"

    /**
     * CRITICAL ERROR LOGGING
     * Log critical errors that need immediate attention
     */
    fun logCriticalError(component: String, error: String, exception: Throwable? = null) {
        // Runs synchronously on the caller's thread. The two custom keys are set before recording
        // so they accompany this report, and each call replaces the previous values of both keys.
        try {
            crashlytics.setCustomKey("component", component)
            crashlytics.setCustomKey("error_details", error)

            // With a throwable, the exception itself is recorded as a non-fatal. Without one, only
            // a log line is added, not a report of its own.
            if (exception != null) {
                crashlytics.recordException(exception)
            } else {
                // The text also goes to logInitDebug below, which routes by content. An error
                // message containing FAILED or MainActivity therefore lands in ad_performance or
                // app_performance rather than init_debug.
                crashlytics.log("CRITICAL: $component - $error")
            }

            // Also log as init_debug event for analytics
            logInitDebug("CRITICAL_ERROR", "$component: $error", mapOf(
                "severity" to "critical",
                "component" to component
            ))

        } catch (e: Exception) {
            AppLogger.e("FirebaseLogger", "Failed to log critical error", e)
        }
    }

    /**
     * MAIN LOGGING METHOD
     * Routes a log message to the matching Firebase event
     */
    fun logInitDebug(tag: String, message: String, additionalData: Map<String, String> = emptyMap()) {
        // Each call starts a fresh, unscoped IO coroutine and returns at once. Nothing waits on
        // the event, and two calls may reach Firebase in either order.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The timestamp is taken inside the coroutine, before the switch to the main
                // thread, and every builder reuses it instead of reading the clock again.
                val logEntry = LogEntry(
                    tag = tag,
                    message = message,
                    timestamp = System.currentTimeMillis(),
                    additionalData = additionalData
                )

                // Route to appropriate Firebase logger based on message content
                when {
                    // Ad checks run first, so a message matching both sets, such as
                    // 'SplashActivity ad LOADED', is sent as ad_performance.
                    isAdPerformanceLog(message) -> logAdPerformance(logEntry)
                    isAppPerformanceLog(message) -> logAppPerformance(logEntry)
                    else -> logGenericInitDebug(logEntry)
                }

            } catch (e: Exception) {
                AppLogger.e("FirebaseLogger", "Failed to log to Firebase", e)
            }
        }
    }

    /**
     * APP PERFORMANCE LOGGING
     * App initialization, splash screen, consent flow performance
     */
    private suspend fun logAppPerformance(logEntry: LogEntry) {
        // Bundle building and logEvent run on the main thread. Because this is a suspend call,
        // logInitDebug's IO coroutine waits until the block finishes.
        withContext(Dispatchers.Main) {
            try {
                val bundle = Bundle().apply {
                    // All three fields come from the same message. For 'Total splash flow
                    // completed in 850ms' this gives phase splash_complete, timing 850 and
                    // component unknown.
                    putString("phase", extractAppPhase(logEntry.message))
                    putString("timing_ms", extractTiming(logEntry.message))
                    putString("component", extractComponent(logEntry.message))
                    putString("device_model", Build.MODEL)
                    putString("android_version", Build.VERSION.RELEASE)
                    putString("app_version", "1.5.36")
                    putLong("timestamp", logEntry.timestamp)

                    // Add any additional data
                    logEntry.additionalData.forEach { (key, value) ->
                        putString("custom_$key", value)
                    }
                }

                // Extra data keys get a custom_ prefix above, so a caller's 'component' becomes
                // custom_component and cannot overwrite the parsed field. If analytics is null the
                // event is skipped, but the debug line below still prints.
                firebaseAnalytics?.logEvent(EVENT_APP_PERFORMANCE, bundle)
                AppLogger.d("FirebaseLogger", "App performance logged: ${logEntry.message}")

            } catch (e: Exception) {
                AppLogger.e("FirebaseLogger", "Failed to log app performance", e)
            }
        }
    }

    /**
     * AD PERFORMANCE LOGGING
     * Ad loading, showing, fallback performance
     */
    private suspend fun logAdPerformance(logEntry: LogEntry) {
        withContext(Dispatchers.Main) {
            try {
                val bundle = Bundle().apply {
                    // For '[INTERSTITIAL] FAILED Code: 3' the bundle gets component interstitial,
                    // action failed, status error, an empty timing and error_code 3.
                    putString("component", extractComponent(logEntry.message))
                    putString("action", extractAction(logEntry.message))
                    putString("status", extractStatus(logEntry.message))
                    putString("timing_ms", extractTiming(logEntry.message))
                    putString("error_code", extractErrorCode(logEntry.message))
                    putString("device_model", Build.MODEL)
                    putString("android_version", Build.VERSION.RELEASE)
                    putString("app_version", "1.5.36")
                    putLong("timestamp", logEntry.timestamp)

                    logEntry.additionalData.forEach { (key, value) ->
                        putString("custom_$key", value)
                    }
                }

                firebaseAnalytics?.logEvent(EVENT_AD_PERFORMANCE, bundle)
                AppLogger.d("FirebaseLogger", "Ad performance logged: ${logEntry.message}")

            } catch (e: Exception) {
                AppLogger.e("FirebaseLogger", "Failed to log ad performance", e)
            }
        }
    }

    /**
     * GENERIC INIT DEBUG LOGGING
     * Catch-all for other initialization logs
     */
    private suspend fun logGenericInitDebug(logEntry: LogEntry) {
        withContext(Dispatchers.Main) {
            try {
                val bundle = Bundle().apply {
                    putString("tag", logEntry.tag)
                    // take(100) keeps the first 100 characters, so a 250-character message is cut
                    // to 100 and a shorter one passes unchanged.
                    putString("message", logEntry.message.take(100)) // Truncate long messages
                    putString("device_model", Build.MODEL)
                    putString("android_version", Build.VERSION.RELEASE)
                    putString("app_version", "1.5.36")
                    putLong("timestamp", logEntry.timestamp)

                    logEntry.additionalData.forEach { (key, value) ->
                        putString("custom_$key", value)
                    }
                }

                firebaseAnalytics?.logEvent(EVENT_INIT_DEBUG, bundle)
                AppLogger.d("FirebaseLogger", "Generic init debug logged: ${logEntry.tag}")

            } catch (e: Exception) {
                AppLogger.e("FirebaseLogger", "Failed to log generic init debug", e)
            }
        }
    }

    /**
     * AD REVENUE LOGGING
     * Track ad revenue impressions
     */
    fun logAdRevenue(adType: String, revenue: Double, currency: String = "USD") {
        // Unlike logInitDebug, this launches straight on the main thread and skips routing. The
        // timestamp is read when the coroutine runs, not when the method is called.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val bundle = Bundle().apply {
                    putString("ad_type", adType)
                    // Revenue is stored as a double exactly as passed, with no rounding or
                    // currency conversion here.
                    putDouble("revenue", revenue)
                    putString("currency", currency)
                    putString("device_model", Build.MODEL)
                    putString("android_version", Build.VERSION.RELEASE)
                    putString("app_version", "1.5.36")
                    putLong("timestamp", System.currentTimeMillis())
                }

                firebaseAnalytics?.logEvent("ad_revenue", bundle)

            } catch (e: Exception) {
                AppLogger.e("FirebaseLogger", "Failed to log ad revenue", e)
            }
        }
    }

    /**
     * USER PROPERTIES
     * Set user properties for better analytics
     */
    fun setUserProperties(context: Context) {
        // Runs on the caller's thread. Each safe call re-reads the analytics getter, so every
        // property is skipped on its own while analytics is null.
        try {
            // Set device properties
            firebaseAnalytics?.setUserProperty("device_model", Build.MODEL)
            firebaseAnalytics?.setUserProperty("android_version", Build.VERSION.RELEASE)
            firebaseAnalytics?.setUserProperty("app_version", "1.5.36")
            firebaseAnalytics?.setUserProperty("device_manufacturer", Build.MANUFACTURER)

        } catch (e: Exception) {
            AppLogger.e("FirebaseLogger", "Failed to set user properties", e)
        }
    }

    // Helper methods for categorization

    private fun isAppPerformanceLog(message: String): Boolean {
        // Checks are case-sensitive substring tests. The timing case needs 'completed in' and 'ms'
        // anywhere in the text, not side by side, so 'completed in 40ms' and 'completed in time,
        // items left' both qualify.
        return message.contains("PaymentApp") ||
               message.contains("SplashActivity") ||
               message.contains("MainActivity") ||
               message.contains("Firebase ready") ||
               message.contains("GDPR completed") ||
               message.contains("MobileAds initialized") ||
               (message.contains("completed in") && message.contains("ms"))
    }

    /**
     * Matches bare words, not the bracketed tags extractComponent looks for. 'BANNER LOADED' is
     * routed here but gets component unknown, and 'PRELOADED' matches through its LOADED
     * substring.
     */
    private fun isAdPerformanceLog(message: String): Boolean {
        return message.contains("APP_OPEN") ||
               message.contains("INTERSTITIAL") ||
               message.contains("BANNER") ||
               message.contains("NATIVE") ||
               message.contains("LOADED") ||
               message.contains("FAILED") ||
               message.contains("SHOWING") ||
               message.contains("DISPLAYED")
    }

    /**
     * The first matching branch wins, so specific phrases come before general ones.
     * 'SplashActivity flow started' yields splash_flow_start, not process_start, and 'Total splash
     * flow completed in 900ms' yields splash_complete, not process_complete.
     */
    private fun extractAppPhase(message: String): String {
        return when {
            message.contains("Firebase ready") -> "firebase_init"
            message.contains("GDPR completed") -> "gdpr_consent"
            message.contains("MobileAds initialized") -> "ads_sdk_init"
            message.contains("Total splash flow completed") -> "splash_complete"
            message.contains("MainActivity.onCreate") -> "main_activity_start"
            message.contains("[BASELINE]") -> "app_baseline"
            message.contains("[REFACTOR]") -> "app_initialization"
            message.contains("SplashActivity.onCreate() started") -> "splash_start"
            message.contains("SplashActivity flow started") -> "splash_flow_start"
            message.contains("App Open timeout") -> "app_open_wait"
            message.contains("App Open check") -> "app_open_check"
            message.contains("PaymentApp") && message.contains("initialized") -> "payment_app_init"
            message.contains("flow started") -> "process_start"
            message.contains("completed in") && message.contains("ms") -> "process_complete"
            message.contains("ready signal received") -> "signal_received"
            message.contains("waiting for") -> "waiting_state"
            message.contains("check:") -> "status_check"
            else -> "unknown"
        }
    }

    private fun extractComponent(message: String): String {
        return when {
            // Only bracketed ad tags count here. Otherwise the first class name found wins, so a
            // message naming both PaymentApp and MainActivity yields payment_app.
            message.contains("[APP_OPEN]") -> "app_open"
            message.contains("[INTERSTITIAL]") -> "interstitial"
            message.contains("[BANNER]") -> "banner"
            message.contains("[NATIVE]") -> "native"
            message.contains("PaymentApp") -> "payment_app"
            message.contains("SplashActivity") -> "splash_activity"
            message.contains("MainActivity") -> "main_activity"
            else -> "unknown"
        }
    }

    private fun extractAction(message: String): String {
        return when {
            // Order decides overlaps: 'PRELOADED' contains both PRELOAD and LOADED and yields
            // preload, and a line with LOADED and DISMISSED yields loaded.
            message.contains("PRELOAD") -> "preload"
            message.contains("LOADING") -> "loading"
            message.contains("LOADED") -> "loaded"
            message.contains("FAILED") -> "failed"
            message.contains("SHOWING") -> "showing"
            message.contains("DISPLAYED") -> "displayed"
            message.contains("DISMISSED") -> "dismissed"
            message.contains("CLICKED") -> "clicked"
            message.contains("IMPRESSION") -> "impression"
            else -> "unknown"
        }
    }

    private fun extractStatus(message: String): String {
        return when {
            // Success is tested first, so a line with a check mark and FAILED is reported as
            // success. The warning branch matches only the escaped sequence, with no word
            // fallback.
            message.contains("✅") || message.contains("LOADED") || message.contains("DISPLAYED") -> "success"
            message.contains("❌") || message.contains("FAILED") -> "error"
            message.contains("\u26a0\ufe0f") -> "warning"
            message.contains("🚀") || message.contains("LOADING") -> "in_progress"
            else -> "unknown"
        }
    }

    private fun extractTiming(message: String): String {
        // Returns the digits of the first number directly followed by 'ms', or an empty string.
        // 'loaded 20ms after 500ms' gives 20, and '1.5ms' gives 5 because the dot breaks the digit
        // run.
        val timingRegex = "(\\d+)ms".toRegex()
        val match = timingRegex.find(message)
        return match?.groupValues?.get(1) ?: ""
    }

    private fun extractErrorCode(message: String): String {
        // Needs the exact text 'Code: ' with one space followed by digits. 'Code: 3' gives 3,
        // while 'code: 3', 'Code:3' and 'Code: -1' all give an empty string.
        val errorCodeRegex = "Code: (\\d+)".toRegex()
        val match = errorCodeRegex.find(message)
        return match?.groupValues?.get(1) ?: ""
    }

    /**
     * Holds one logInitDebug call's values, carried from the IO coroutine to whichever builder
     * handles it.
     */
    private data class LogEntry(
        val tag: String,
        val message: String,
        val timestamp: Long,
        val additionalData: Map<String, String>
    )

    // Firebase instances
    private val firebaseAnalytics: FirebaseAnalytics? get() = PaymentApp.analytics
    /**
     * Like the analytics getter above, this is re-evaluated on every access. Analytics may be null
     * until PaymentApp sets it, which is why each use of it goes through a safe call.
     */
    private val crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.getInstance()
}
