/*
 * Runs a flexible Play Core in-app update, checking at most once per 24 hours by storing a
 * timestamp in shared preferences. checkUpdate checks the stored time, records the new time, then
 * calls requestUpdates. requestUpdates collects the update flow on the main thread and sends each
 * result to handleUpdateResult. An Available result starts the flexible download, and a Downloaded
 * result calls the caller's callback. cancelUpdates or onDestroy cancel the scope, and the next
 * requestUpdates builds a new one.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.ktx.AppUpdateResult
import com.google.android.play.core.ktx.requestUpdateFlow
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class InAppUpdateManager {

    /**
     * Errors thrown in launched coroutines are only logged here, so they do not propagate further.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e("FlexibleAppUpdate", "Coroutine error: ${throwable.message}", throwable)
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the others; this is a var because a
     * cancelled scope cannot launch again.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)

    private val requestCode = 1234

    fun handleUpdateResult(
        result: AppUpdateResult,
        activity: Activity,
        onUpdateDownloaded: () -> Unit
    ) {
        Log.d("FlexibleAppUpdate", "handleUpdateResult $result")
        when (result) {
            AppUpdateResult.NotAvailable -> {
                Log.d("FlexibleAppUpdate", "No update available.")
            }

            is AppUpdateResult.Available -> {
                // Returns false when the flexible flow could not be launched; requestCode is
                // passed through unchanged.
                val started = result.startFlexibleUpdate(activity, requestCode)
                if (started) {
                    Log.d("FlexibleAppUpdate", "Started update flow.")
                } else {
                    Log.w("FlexibleAppUpdate", "Failed to launch update flow.")
                }
            }

            is AppUpdateResult.InProgress -> {
                Log.d("FlexibleAppUpdate", "Update in progress: ${result.installState.installStatus()}")
            }

            is AppUpdateResult.Downloaded -> {
                Log.d("FlexibleAppUpdate", "Update downloaded and ready.")
                // The caller decides what happens once the download is ready, such as prompting to
                // complete the install.
                onUpdateDownloaded()
            }
        }
    }

    private fun saveLastUpdateCheckTime(context: Context) {
        val prefs = context.getSharedPreferences("in_app_updates", Context.MODE_PRIVATE)
        prefs.edit().putLong("last_update_check", System.currentTimeMillis()).apply()
    }

    private fun shouldCheckForUpdate(context: Context): Boolean {
        val prefs = context.getSharedPreferences("in_app_updates", Context.MODE_PRIVATE)
        // A default of 0 means the first call on a device always passes the check.
        val lastCheck = prefs.getLong("last_update_check", 0L)
        val twentyFourHoursInMillis = 24 * 60 * 60 * 1000L
        // Strictly greater, so a check exactly 24h later is skipped; a last check 23h ago also
        // skips.
        return System.currentTimeMillis() - lastCheck > twentyFourHoursInMillis
    }

    fun cancelUpdates(){
        scope.cancel()
    }

    fun checkUpdate(activity: Activity, onUpdateDownloaded: () -> Unit) {
        Log.d("FlexibleAppUpdate", "checkUpdate")
        if (!shouldCheckForUpdate(activity)) {
            Log.d("FlexibleAppUpdate", "Skipping update check - checked within last 24h")
            return
        }

        // Saving before requesting means a request that then fails still counts toward the 24h
        // window.
        saveLastUpdateCheckTime(activity)
        requestUpdates(activity, onUpdateDownloaded)
    }

    fun onDestroy(){
        // Cancel the scope to clean up coroutines
        Log.d("FlexibleAppUpdate", "onDestroy - cancelling scope")
        scope.cancel()
    }

    fun requestUpdates(activity: Activity, onUpdateDownloaded: () -> Unit) {
        Log.d("FlexibleAppUpdate", "requestUpdates")
        val appUpdateManager = AppUpdateManagerFactory.create(activity)


        // Recreate scope after cancellation
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)
        scope.launch {
            Log.d("FlexibleAppUpdate", "launch")
            appUpdateManager.requestUpdateFlow().catch { e ->
                Log.e("FlexibleAppUpdate", "Update flow error: ${e.message}")
            }.collectLatest { updateResult ->
                handleUpdateResult(updateResult, activity, onUpdateDownloaded)
            }
        }
    }
}
