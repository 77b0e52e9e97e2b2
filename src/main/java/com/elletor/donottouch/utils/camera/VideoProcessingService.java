/*
 * Each start runs onStartCommand, then a delayed capture, then onPictureTaken, save,
 * sendWithLocation and send, which always ends in stopSelf; a failure on the way stops the service
 * early. The handler carries both the capture delay and the location timeout. The sent flag lets
 * only the first of the location callbacks or the timeout send the mail. The content of the
 * starting intent is not read.
 */
package com.elletor.donottouch.utils.camera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.elletor.donottouch.R;
import com.elletor.donottouch.indruder.IntruderSettingsActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.GPSManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mailer.MailService;

/**
 * Foreground service that captures the intruder after a failed unlock: after
 * 500 + CAMERA_DELAY * 100 ms it takes a picture with the front camera, saves it in the app's
 * storage, adds the location when "GPS" is set, sends it to the stored "EMAIL" (if any) from the
 * "accountName" account, and stops itself.
 */
public class VideoProcessingService extends Service {
    private static final String CHANNEL_ID = "com.elletor.donottouch.intruder";
    /**
     * The longest wait for a location before the picture is sent without one.
     */
    private static final long LOCATION_TIMEOUT_MS = 10000;

    /**
     * Created with the service on the main thread, so the delayed capture and the timeout run
     * there too.
     */
    private final Handler handler = new Handler();
    /**
     * Guards send against running twice when a location answer and the timeout both arrive.
     */
    private boolean sent;

    /**
     * The folder of the captures, newest last by name.
     */
    public static File capturesDir(android.content.Context context) {
        return new File(context.getFilesDir(), "intruders");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes to the foreground before any check, so even the early stop below follows a
        // startForeground call.
        startForeground(2, buildNotification());
        MemoryStorage storage = MemoryStorage.getInstance(this);
        if (!storage.hasProperty("INTRUDER2")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // For example, a CAMERA_DELAY of 3 waits 500 + 3 * 100 = 800 ms before the capture.
        long delay = 500 + storage.getIntProperty(IntruderSettingsActivity.CAMERA_DELAY) * 100;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, delay);
        // Not restarted if the system kills it, so a lost capture is not retried.
        return START_NOT_STICKY;
    }

    private void capture() {
        int front = frontCamera();
        if (front < 0) {
            stopSelf();
            return;
        }
        try {
            Camera camera = Camera.open(front);
            // The old Camera API takes pictures only from a running preview, so the preview is
            // pointed at a texture that nothing draws.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The camera is released before saving, so it is freed even when the save
                    // fails.
                    camera.release();
                    File picture = save(data);
                    if (picture == null) {
                        stopSelf();
                    } else {
                        sendWithLocation(picture);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Returns the index of the first front-facing camera, or -1 when there is none.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return -1;
    }

    private File save(byte[] data) {
        File dir = capturesDir(this);
        // The millisecond stamp in the name lets MainActivity find the newest capture by name
        // order.
        File picture = new File(dir, "intruder_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // Null picture data still leaves an empty file, so only an IOException returns
                // null.
                out.write(data != null ? data : new byte[0]);
            }
            return picture;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendWithLocation(final File picture) {
        // Without "GPS" set, the picture goes out at once with no location.
        if (!MemoryStorage.getInstance(this).hasProperty("GPS")) {
            send(picture, null);
            return;
        }
        final GPSManager gps = new GPSManager(this);
        boolean asked = gps.getLocation(GPSManager.Method.NETWORK_THEN_GPS, new GPSManager.GPSManagerListener() {
            @Override
            public void onLocationFound(Location location) {
                gps.cancel();
                send(picture, location);
            }

            @Override
            public void onLocationNotFound() {
                send(picture, null);
            }
        });
        // When the request was not made, the mail goes at once without a location.
        if (!asked) {
            send(picture, null);
            return;
        }
        // The timeout races the two callbacks; whichever calls send first wins, because the sent
        // flag turns later calls into no-ops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gps.cancel();
                send(picture, null);
            }
        }, LOCATION_TIMEOUT_MS);
    }

    private void send(File picture, Location location) {
        if (sent) return;
        sent = true;
        // Removes the pending timeout, so it cannot fire after this send.
        handler.removeCallbacksAndMessages(null);
        String body = getString(R.string.talviTecNotification);
        if (location != null) {
            // For example, latitude 1.5 and longitude 2.5 append a maps link ending in ?q=1.5,2.5.
            body += "\nhttps://maps.google.com/?q=" + location.getLatitude() + "," + location.getLongitude();
        }
        String email = MemoryStorage.getInstance(this).getStringProperty("EMAIL");
        // With no stored "EMAIL", nothing is mailed, but the service still stops.
        if (email != null) {
            MailService.send(this, PreferenceManager.getDefaultSharedPreferences(this).getString("accountName", null),
                    email, getString(R.string.talviTecNotificationName), body, picture);
        }
        stopSelf();
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Channels exist only from Android O; creating one with an id that already exists does
            // not add a second.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
    }
}
