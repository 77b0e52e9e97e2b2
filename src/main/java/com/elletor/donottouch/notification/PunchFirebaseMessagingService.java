/*
 * Receives Firebase Cloud Messaging messages and turns each one that carries a notification
 * payload into a system notification. Data fields choose the tap action and an optional big
 * picture, and data-only messages are just logged. A new messaging token is handed to
 * DatabaseManager, which stores it under the device's node.
 */
package com.elletor.donottouch.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elletor.donottouch.MainActivity;
import com.elletor.donottouch.R;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.squareup.picasso.Picasso;

public class PunchFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            // Title and body come from the notification payload; the other options are read from
            // the data map inside sendNotification.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage);
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Records the new messaging token under this device.
     */
    @Override
    public void onNewToken(String token) {
        DatabaseManager.getInstance().addToken(this, token);
    }

    /**
     * Logs that a short task is done.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendNotification(String title, String messageBody, RemoteMessage remoteMessage) {

        try {
            // Every option arrives as a string in the data map, and an absent key gives null.
            String imgUrl = remoteMessage.getData().get("imgUrl");
            String googlePlayUrl = remoteMessage.getData().get("googlePlayUrl");
            String isBigImage = remoteMessage.getData().get("isBigImage");
            String isGooglePlay = remoteMessage.getData().get("isGooglePlay");
            String shouldOpenSounds = remoteMessage.getData().get("shouldOpenSounds");

            PendingIntent pendingIntent = null;
            // isGooglePlay must be present, and when it is not exactly "true" shouldOpenSounds
            // must be present too. A null here throws, the outer catch prints it, and no
            // notification is shown.
            if(isGooglePlay.equals("true")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                // A tap opens googlePlayUrl in whatever app handles ACTION_VIEW for it.
                pendingIntent = PendingIntent.getActivity(this, 0, browserIntent, 0);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(shouldOpenSounds.equals("true")) {
                    // Zeroes the stored "last_update" long before MainActivity receives the
                    // shouldOpenSounds extra.
                    MemoryStorage.getInstance(this).setLongProperty("last_update", 0);
                    intent.putExtra("shouldOpenSounds", true);
                    // FLAG_UPDATE_CURRENT makes an existing pending intent for this request code
                    // and intent take the new extras.
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    // FLAG_ONE_SHOT lets this pending intent be sent only once.
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                }
            }
            try {
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // The channel ID is the package name, matching the channel created below for
                // Android O and later.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setContentIntent(pendingIntent);
                if(isBigImage.equals("true")) {
                    // Picasso's get() downloads synchronously. FirebaseMessagingService allows
                    // that because onMessageReceived runs off the main thread. A failed download
                    // throws into the inner catch, and nothing is posted.
                    Bitmap bitmap = Picasso.get().load(imgUrl).get();
                    notificationBuilder.setLargeIcon(Picasso.get().load(imgUrl).get())
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setBigContentTitle(title)
                                    .setSummaryText(messageBody));
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O the notification shows only on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists leaves its settings unchanged, so
                    // repeating this for each message does not reset user changes.
                    notificationManager.createNotificationChannel(new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_HIGH));
                }

                // A fixed ID means each new message replaces the notification shown for the
                // previous one.
                notificationManager.notify(99 /* ID of notification */, notificationBuilder.build());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
