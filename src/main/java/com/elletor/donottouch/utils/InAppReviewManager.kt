/*
 * Limits Google Play in-app review prompts to at most one per seven days, using a timestamp stored
 * in private SharedPreferences. `requestReview` checks the stored time, asks Play for a
 * ReviewInfo, and launches the review flow. It saves a new timestamp only when the launch finishes
 * successfully while the activity is still usable. Both asynchronous callbacks reach the activity
 * through a WeakReference and check it again before using it.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.core.content.edit

import com.google.android.play.core.review.ReviewManagerFactory

import java.lang.ref.WeakReference

class InAppReviewManager {
    /**
     * Saves the current wall-clock time. The androidx `edit` extension applies the change
     * asynchronously by default.
     */
    private fun saveReviewShown(context: Context) {
        val prefs = context.getSharedPreferences("in_app_review", Context.MODE_PRIVATE)
        prefs.edit {
            putLong("last_review_request", System.currentTimeMillis())
        }
    }

    /**
     * A missing key reads as 0, so the first call compares the current epoch time against seven
     * days and returns true. If the device clock is set back before the saved time, the difference
     * is negative and the check returns false until the clock passes it again.
     */
    private fun shouldShowReview(context: Context): Boolean {
        val prefs = context.getSharedPreferences("in_app_review", Context.MODE_PRIVATE)
        val lastRequest = prefs.getLong("last_review_request", 0L)
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        val sevenDays = 7 * 24 * 60 * 60 * 1000L
        return (System.currentTimeMillis() - lastRequest) > sevenDays
    }

    /**
     * Only logs; the class holds no fields or listeners to release.
     */
    fun onDestroy() {
        Log.d("InAppReview", "onDestroy - cleanup completed")
    }
    
    fun requestReview(activity: Activity) {
        Log.d("InAppReview", "requestReview")
        if (shouldShowReview(activity)) {
            val reviewManager = ReviewManagerFactory.create(activity)
            // The weak reference lets the activity be collected while the Play tasks are pending.
            // Each listener re-reads it and skips its work when the activity is gone, destroyed or
            // finishing.
            val activityRef = WeakReference(activity)
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                val currentActivity = activityRef.get()
                if (currentActivity != null && !currentActivity.isDestroyed && !currentActivity.isFinishing) {
                    if (task.isSuccessful) {
                        // We got the ReviewInfo object
                        val reviewInfo = task.result
                        Log.d("InAppReview", "Review flow requested successfully")
                        val flow = reviewManager.launchReviewFlow(currentActivity, reviewInfo)
                        flow.addOnCompleteListener { launchTask ->
                            val finalActivity = activityRef.get()
                            if (finalActivity != null && !finalActivity.isDestroyed && !finalActivity.isFinishing) {
                                if (launchTask.isSuccessful) {
                                    Log.d("InAppReview", "Review flow completed successfully")
                                    // Only this path records the time. A failed request, a failed
                                    // launch, or an activity that is no longer valid leaves the
                                    // old timestamp, so the next call tries again immediately.
                                    saveReviewShown(finalActivity)
                                } else {
                                    Log.w("InAppReview", "Review flow failed: ${launchTask.exception?.message}")
                                }
                            }
                        }
                    } else {
                        // The request failed, log the error
                        Log.w("InAppReview", "Failed to request review flow: ${task.exception?.message}")
                    }
                } else {
                    Log.d("InAppReview", "Activity is no longer valid, skipping review")
                }
            }
        } else {
            Log.d("InAppReview", "Review conditions not met")
        }
    }
}
