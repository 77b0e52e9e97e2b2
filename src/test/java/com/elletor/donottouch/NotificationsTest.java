/*
 * Exercises three notification paths under Robolectric. MainActivity schedules a one-off reminder
 * through AlarmManager, and NotificationPublisher later posts it. A Firebase push message becomes
 * a notification whose tap leads to the ringtones and wallpapers screen. Each GDPR dialog button
 * must reach the listener exactly once. Alarms and posted notifications are read back from the
 * framework shadows.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elletor.donottouch.activity.ringtones.RingtonesWallpapersActivity;
import com.elletor.donottouch.notification.NotificationPublisher;
import com.elletor.donottouch.notification.PunchFirebaseMessagingService;
import com.elletor.donottouch.utils.shared_pref_models.NotificationAfter24h;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestBase {

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Keeps only alarms whose saved PendingIntent targets NotificationPublisher, so alarms set by
     * other parts of the app cannot change the counts asserted below.
     */
    private static List<Intent> reminders() {
        List<Intent> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (NotificationPublisher.class.getName().equals(intent.getComponent().getClassName())) found.add(intent);
        }
        return found;
    }

    @Test
    public void reminderIsScheduledOnceAndItsReceiverPostsIt() {
        // Clearing the flag lets the first MainActivity start schedule the reminder; the second
        // start must then find the flag set and schedule nothing.
        NotificationAfter24h.INSTANCE.setHasBeenScheduled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> scheduled = reminders();
        assertEquals(1, scheduled.size());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Cancelling removes the alarm from the shadow, so a count of zero after the second start
        // can only mean nothing was scheduled again.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, reminders().size());

        // The saved intent is handed straight to the receiver, as the alarm would on firing, and
        // the resulting notification is looked up under id 1.
        new NotificationPublisher().onReceive(app(), scheduled.get(0));
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertEquals(app().getString(R.string.notification_after_24h_title),
                posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheSoundsCatalogue() {
        // The gcm.notification keys carry the title and body in the form RemoteMessage reads; the
        // last three entries are the app's own flags, sent as "true"/"false" text.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", "New sirens");
        message.putString("gcm.notification.body", "Three new sounds");
        message.putString("isGooglePlay", "false");
        message.putString("isBigImage", "false");
        message.putString("shouldOpenSounds", "true");
        PunchFirebaseMessagingService service = Robolectric.buildService(PunchFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));

        Notification posted = shadowOf(notifications()).getNotification(99);
        // The channel id must equal the package name and the channel must already exist, since
        // from Android 8 on a notification posted to an unknown channel is not shown.
        assertEquals(app().getPackageName(), posted.getChannelId());
        assertNotNull(notifications().getNotificationChannel(posted.getChannelId()));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        // Feeding the notification's content intent back into MainActivity checks the routing:
        // MainActivity must go straight on to start RingtonesWallpapersActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(RingtonesWallpapersActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gdprButtonsReachTheListenerOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The counters sit in an array so the anonymous listener can change them: index 0 counts
        // allow clicks, index 1 counts deny clicks.
        final int[] answers = new int[2];
        GdprDialog.GdprDialogListener listener = new GdprDialog.GdprDialogListener() {
            @Override
            public void onGDPRAllowedClicked() {
                answers[0]++;
            }

            @Override
            public void onGDPRDeniedClicked() {
                answers[1]++;
            }
        };
        Dialog dialog = GdprDialog.INSTANCE.show(main, listener);
        // Each button is clicked twice and each count must still be 1, so a repeated click must
        // not reach the listener again.
        dialog.findViewById(R.id.allow).performClick();
        dialog.findViewById(R.id.allow).performClick();
        assertEquals(1, answers[0]);

        dialog = GdprDialog.INSTANCE.show(main, listener);
        dialog.findViewById(R.id.dont_allow).performClick();
        dialog.findViewById(R.id.dont_allow).performClick();
        assertEquals(1, answers[1]);
        assertTrue(!dialog.isShowing());
    }
}
