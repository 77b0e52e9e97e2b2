/*
 * The keys in the companion must match those NotificationScheduler puts into the alarm's intent.
 */
package com.elletor.donottouch.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Posts the notification that NotificationScheduler handed to the alarm, under its id.
 */
class NotificationPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the notification is ignored; a missing id falls back to 0.
        val notification = intent.getParcelableExtra<Notification>(NOTIFICATION) ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id already in use replaces that notification.
        manager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification)
    }

    companion object {
        const val NOTIFICATION_ID = "notification-id"
        const val NOTIFICATION = "notification"
    }
}
