/*
 * Schedules a one-time local notification about 24 hours ahead. It builds the notification up
 * front, wraps it with id 1 in a broadcast PendingIntent aimed at NotificationPublisher, and hands
 * that PendingIntent to AlarmManager. The build branches on API level, and on Android O and later
 * it creates a high-importance channel first. The title, text and large icon are read from
 * resources on first build. A persisted flag in NotificationAfter24h stops later calls from
 * scheduling again.
 */
package com.elletor.donottouch.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log
import com.elletor.donottouch.MainActivity
import com.elletor.donottouch.R
import com.elletor.donottouch.utils.shared_pref_models.NotificationAfter24h
import java.util.concurrent.TimeUnit

class NotificationScheduler(private val context: Context) {
    
    private val DELAY_HOURS : Long = 24
    
    /**
     * Serves as the channel id, the channel's visible name, and the builder's channel id on every
     * API level.
     */
    private val packageName = "com.elletor.donottouch"

    private val contentTitle: String by lazy {
        context.getString(R.string.notification_after_24h_title)
    }

    private val contentText: String by lazy {
        context.getString(R.string.notification_after_24h_content)
    }

    private val appIcon: Bitmap by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)
    }

    fun scheduleNotificationAfter24hoursOnce() {
        if (NotificationAfter24h.hasBeenScheduled) return

        // 24 hours converts to 86,400,000 ms.
        val delay = TimeUnit.HOURS.toMillis(DELAY_HOURS)
        try {
            scheduleNotification(getNotification(), delay)
        } catch (e : Exception) {
            Log.e(this::class.java.simpleName, e.message)
        }

        // This is set after the try block, so an attempt that threw still counts as scheduled and
        // later calls return at the guard.
        NotificationAfter24h.hasBeenScheduled = true
    }

    private fun scheduleNotification(notification: Notification, delay: Long) {

        val notificationIntent = Intent(context, NotificationPublisher::class.java)
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1)
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification)

        // Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call reuse the same PendingIntent
        // with new extras, so the alarm set with it replaces the earlier alarm instead of adding a
        // second.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        pendingIntent?.let {
            scheduleAlarmManager(delay, it)
        }
    }

    private fun scheduleAlarmManager(delay: Long, pendingIntent: PendingIntent) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        val wakeTime = System.currentTimeMillis() + delay

        // RTC_WAKEUP counts in wall-clock time and wakes the device. set() may deliver late on
        // newer APIs, so the 24 hours is approximate.
        alarmManager?.set(AlarmManager.RTC_WAKEUP, wakeTime, pendingIntent)
    }

    private fun getNotification(): Notification {
        // Android O and later require a channel on every notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationOreo()
        } else {
            buildNotification()
        }
    }

    private fun buildNotification(): Notification {
        // Older APIs ignore the channel id, and PRIORITY_HIGH gives the heads-up display there.
        // Auto-cancel removes the notification once it is tapped.
        return NotificationCompat.Builder(context, packageName)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(getOnClickIntent())
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setSmallIcon(R.drawable.shield_maij)
            .setLargeIcon(appIcon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildNotificationOreo(): Notification {
        // Recreating an existing channel id adds no duplicate, so this can run on every build.
        createNotificationChannel()

        return Notification.Builder(context, packageName)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(getOnClickIntent())
            .setStyle(Notification.BigTextStyle().bigText(contentText))
            .setSmallIcon(R.drawable.shield_maij)
            .setLargeIcon(appIcon)
            .setChannelId(packageName)
            .setAutoCancel(true)
            .build()
    }

    private fun getOnClickIntent(): PendingIntent? {
        val intent = Intent(context, MainActivity::class.java)
        // Builds a back stack from MainActivity's declared parents, so Back from the tapped
        // notification goes through them.
        val resultPendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        return resultPendingIntent
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {

        val notificationChannel = NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.setShowBadge(true)
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.createNotificationChannel(notificationChannel)
    }
}
