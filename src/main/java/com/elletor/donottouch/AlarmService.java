/*
 * Runs as a foreground service that arms a motion alarm: it listens to the accelerometer and, when
 * the summed change across the three axes is fast enough, raises the music volume, plays a looping
 * sound, vibrates, and may blink a flash and start a video service. The static state field and
 * local broadcasts tell the rest of the app whether the service is idle, armed or sounding. A
 * scheduled mode on mDelayHandler alternates 4 s without listening and 2 s of listening. An
 * incoming call stops the alarm, and when the receiver reports no call the accelerometer is
 * registered again after 10 s. The volume from before the alarm is kept in MemoryStorage and put
 * back by stopAlarm, while a settings observer forces it back up as long as the alarm sounds.
 */
package com.elletor.donottouch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.model.enums.AlarmType;
import com.elletor.donottouch.model.enums.ApplicationState;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.VibrateUtils;
import com.elletor.donottouch.utils.camera.VideoProcessingService;
import com.elletor.donottouch.utils.charger.PlugInControlReceiver;
import com.elletor.donottouch.utils.phonecall.CallReceiver;
import com.elletor.donottouch.utils.phonecall.FlashAlarm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Service class responsible for handling the alarm sounds and vibrations
 */

@SuppressWarnings("unused")
public class AlarmService extends Service implements SensorEventListener {

    private static final String TAG = "#### AlarmService";

    /**
     * Shared app-wide as a static: onCreate sets ARMED, startAlarm sets ALARM_TURNED_ON and
     * onDestroy sets IDLE. The volume save, the volume restore, the observer and the delayed sound
     * start all branch on it.
     */
    public static ApplicationState state = ApplicationState.IDLE;

    private AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;

    private FlashAlarm mFlashAlarm;
    private CallReceiver mIncomingCallReceiver;
    private final PlugInControlReceiver mPlugInControlReceiver = new PlugInControlReceiver();

    /**
     * Drives the scheduled listen cycle; it is created only for starts with isFromSchedule, so
     * null means no cycle is running.
     */
    private Handler mDelayHandler;
    /**
     * Holds the delayed start of the sound from playAlarmSound; stopAlarmSound clears its
     * callbacks.
     */
    private Handler mHandler;
    private boolean isPlaying = false;
    private VoiceSettingsContentObserver mVolumeObserver;
    /**
     * True once the fallback siren changed the audio mode and speakerphone, so stopAlarmSound
     * knows it has routing to undo.
     */
    private boolean speakerRouted = false;

    /**
     * Used as a MemoryStorage key; it is written when an alarm that sounded is stopped, and its
     * presence makes later alarms use full volume instead of half.
     */
    public static final String WAS_FIRST_ALARM = "WAS_FIRST_ALARM";

    /**
     * Starting at -1 makes the first event's diffTime huge, so that event is processed but its
     * speed is tiny; the last values start at 0, so the first reading is compared against zero.
     */
    private long lastUpdate = -1;
    private float lastX, lastY, lastZ;

    /**
     * Threshold for the scaled speed in onSensorChanged; anything above it sets off the alarm.
     */
    private static final int sensitivity = 100;


    /**
     * When null, startAlarm opens MainActivity instead of calling back into an existing screen.
     */
    public static BaseActivity.AlarmListener mAlarmListener;
    private MemoryStorage memoryStorage;

    private static AlarmService instance;

    /**
     * Returns null until onCreate has run.
     */
    public static AlarmService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        // The sensor and audio managers must be fetched before enableAlarm, which registers
        // through mSensorManager.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        memoryStorage = MemoryStorage.getInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        state = ApplicationState.ARMED;
        sendStateBroadcastMessage();

        enableAlarm();
        // Both receivers registered here are unregistered in onDestroy.
        registerReceiver(mPlugInControlReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        registerCallReceiver();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Runs before state becomes IDLE, because stopAlarm restores the volume only while state
        // is still ALARM_TURNED_ON.
        stopAlarm(true);
        state = ApplicationState.IDLE;
        sendStateBroadcastMessage();
        unregisterAccelerometer();
        unregisterReceiver(mPlugInControlReceiver);
        unregisterCallReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command calls startForeground, which Android O and later require soon after
        // startForegroundService; reusing id 1 updates the same notification instead of adding
        // another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.elletor.donottouch";
            String channelName = "com.elletor.donottouch";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification foregroundNotification = new Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(channelId)
                    .setChannelId(channelId)
                    .setAutoCancel(true).build();

            startForeground(1, foregroundNotification);
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("com.elletor.donottouch")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build();
            startForeground(1, notification);
        }
        Log.d(TAG, "onStartCommand");
        // START_STICKY restarts can deliver a null intent, so extras are read only when present.
        // startAlarm fires at once; isFromSchedule drops any pending cycle and begins a fresh one
        // with the 4 s wait.
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                if (b.getBoolean("startAlarm")) {
                    startAlarm();
                }
                if (b.getBoolean("isFromSchedule")) {
                    if (mDelayHandler != null) mDelayHandler.removeCallbacksAndMessages(null);
                    mDelayHandler = new Handler();
                    startDelay();
                }
            }
        }
        // Asks the system to recreate the service after killing it, which leads back to
        // onStartCommand.
        return Service.START_STICKY;
    }

    /**
     * Second half of the cycle: after 2 s of listening, stop listening and start the 4 s pause
     * again. The cycle repeats until the alarm fires or stopAlarm clears mDelayHandler.
     */
    private void stopDelay() {
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterAccelerometer();
                startDelay();
            }
        }, 1000 * 2);
    }

    /**
     * First half of the cycle: wait 4 s, listen, then hand over to stopDelay. From t=0 the
     * accelerometer is on from 4 to 6 s, from 10 to 12 s, and so on.
     */
    private void startDelay() {
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerAccelerometer();
                stopDelay();
            }
        }, 1000 * 4);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        long curTime = System.currentTimeMillis();
        long diffTime = (curTime - lastUpdate);
        // Events closer than 200 ms to the last processed one are dropped, which also bounds how
        // often startAlarm can be reached.
        if (diffTime > 200) {
            lastUpdate = curTime;

            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Only the sum of the axes is compared, so a move that raises one axis and lowers
            // another by the same amount is not seen. Example: the sum rises from 9.8 to 12.0, a
            // change of 2.2; over 250 ms the speed is 2.2 / 250 * 10000 = 88, below 100, no alarm;
            // over 210 ms it is about 104.8 and the alarm starts.
            float change = x + y + z - lastX - lastY - lastZ;
            float speed = Math.abs(change / diffTime * 10000);

            if (speed > sensitivity) {
                startAlarm();
            }

            // Updated only for processed events, so each comparison spans at least 200 ms.
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Registers the accelerometer directly, without the scheduled cycle; used at creation and 10 s
     * after a call.
     */
    private void enableAlarm() {
        registerAccelerometer();
    }

    public void startAlarm() {
        // Must run before state changes, because the volume is saved only while state is not yet
        // ALARM_TURNED_ON; a repeated startAlarm therefore keeps the first saved level.
        saveAndIncreaseVolumeLevel();
        state = ApplicationState.ALARM_TURNED_ON;

        sendAlarmBroadcastMessage();

        // Stops motion from calling startAlarm again while the alarm sounds, and ends the
        // scheduled cycle, which would listen again.
        if (mDelayHandler != null) mDelayHandler.removeCallbacksAndMessages(null);
        unregisterAccelerometer();

        playAlarmSound();
        startVibration();
        setupTalviTec();

        // Watches all system settings, including descendants, so a volume change during the alarm
        // is noticed and undone. One observer, until stopAlarm removes it.
        if (mVolumeObserver == null) {
            mVolumeObserver = new VoiceSettingsContentObserver(this, new Handler());
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI,
                    true,
                    mVolumeObserver);
        }

        // The flash runs only when the BLINK property is set; stopAlarm stops it.
        if (MemoryStorage.getInstance(this).hasProperty("BLINK")) {
            mFlashAlarm = new FlashAlarm(this, null);
            mFlashAlarm.start();
        }
        if (mAlarmListener != null) {
            mAlarmListener.onAlarmStart();
        } else {

            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
            // existing MainActivity on top of the stack.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * When the INTRUDER2 property is set, starts VideoProcessingService after 6.5 s on Android O
     * and later, where it must be a foreground service, or after 2 s on older versions. A start
     * the system refuses is printed and ignored, so the alarm keeps going.
     */
    private void setupTalviTec() {
        if (MemoryStorage.getInstance(this).hasProperty("INTRUDER2")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent serviceIntent = new Intent(AlarmService.this, VideoProcessingService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 6500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent serviceIntent = new Intent(AlarmService.this, VideoProcessingService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Raises STREAM_MUSIC to half of its maximum on the first alarm and to the maximum once
     * WAS_FIRST_ALARM is stored. Example: with a maximum of 15, the first alarm sets 15 / 2 = 7 by
     * integer division and later alarms set 15. Flag 0 shows no volume UI. The observer calls this
     * again on each settings change.
     */
    private void saveAndIncreaseVolumeLevel() {
        try {
            // Saved only before the alarm sounds, so the volume restored is the one from before it.
            if (state != ApplicationState.ALARM_TURNED_ON)
                memoryStorage.setIntProperty("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            Log.i(TAG, "SAVE VOLUME: " + memoryStorage.getIntProperty("volume"));
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (MemoryStorage.getInstance(this).hasProperty(WAS_FIRST_ALARM)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
            }
            Log.i(TAG, "SETTING VOLUME TO: " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the scheduled cycle and the accelerometer, so after a call the service stays unarmed
     * until the 10 s re-arm. It leaves state unchanged; callers set it.
     */
    private void stopAlarm(boolean cancelTimerTask) {
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        unregisterAccelerometer();
        stopAlarmSound();
        stopVibration();
        if (mVolumeObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mVolumeObserver);
            mVolumeObserver = null;
        }
        // The volume was saved and raised only if the alarm sounded.
        if (state == ApplicationState.ALARM_TURNED_ON) restoreVolumeLevel();
        // Marks that an alarm has sounded, so the next one goes to full volume.
        if (state == ApplicationState.ALARM_TURNED_ON)
            MemoryStorage.getInstance(this).saveObjectProperty(WAS_FIRST_ALARM, WAS_FIRST_ALARM);
        if (mFlashAlarm != null) {
            mFlashAlarm.stop();
            mFlashAlarm = null;
        }
    }

    /**
     * Registers once for phone-state and outgoing-call broadcasts. A reported call stops the
     * alarm; otherwise the accelerometer is registered again after 10 s, without restarting the
     * scheduled cycle.
     */
    private void registerCallReceiver() {
        if (mIncomingCallReceiver == null) {
            mIncomingCallReceiver = new CallReceiver(new CallReceiver.CallReceiverListener() {
                @Override
                public void isCallComing(boolean isCalling) {
                    if (isCalling)
                        stopAlarm(false);
                    else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enableAlarm();
                            }
                        }, 10000);   //10 seconds
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            registerReceiver(mIncomingCallReceiver, intentFilter);
        }
    }

    private void unregisterCallReceiver() {
        if (mIncomingCallReceiver != null) {
            unregisterReceiver(mIncomingCallReceiver);
            mIncomingCallReceiver = null;
        }
    }

    private void restoreVolumeLevel() {
        // Puts back the level saved by saveAndIncreaseVolumeLevel before the alarm sounded.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, memoryStorage.getIntProperty("volume"), 0);
        Log.i(TAG, "RESTORE VOLUME: " + memoryStorage.getIntProperty("volume"));
    }

    /**
     * Picks the sound by the stored ALARM type. NEW reads a private app file named by ALARM_FILE,
     * and the other listed types parse ALARM_FILE as a URI. MediaPlayer.create returns null when
     * it fails, so any failed or missing source falls back to the bundled siren. The siren is
     * routed to the speakerphone in communication mode and holds a partial wake lock while it
     * plays.
     */
    private void playAlarmSound() {
        // Releases any previous player first, so mediaPlayer is null when the source is chosen;
        // the fallback check below relies on that.
        stopAlarmSound();

        AlarmType alarmType = AlarmType.get(memoryStorage.getIntProperty("ALARM"));
        Log.i(TAG, "AlarmType: " + alarmType.toString());
        switch (alarmType) {
            case NEW:
                File file = new File(getApplicationContext().getFileStreamPath(
                        memoryStorage.getStringProperty("ALARM_FILE")).getPath());
                if (file.exists()) {
                    Log.e("exists", "exists");

                    try (FileInputStream inputStream = new FileInputStream(getApplicationContext().getFileStreamPath(
                                memoryStorage.getStringProperty("ALARM_FILE")))) {

                        // Kept only once prepared, so a file that can't play falls back to the siren.
                        MediaPlayer player = new MediaPlayer();
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(inputStream.getFD());
                        player.prepare();
                        mediaPlayer = player;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RINGTONE:
            case NOTIFICATION:
            case CUSTOM:
                String uriString = memoryStorage.getStringProperty("ALARM_FILE");
                Log.i(TAG, "Custom sound with file: " + uriString);
                if (uriString != null) {
                    Uri uri = Uri.parse(uriString);
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
                }
                break;
            default:
                break;
        }

        if (mediaPlayer == null) {
            try {
                Log.i(TAG, "Default sound");
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.siren_016);
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am != null)
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(true);
                am.setWiredHeadsetOn(false);
                speakerRouted = true;
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // DELAY stores an index into chooseCustomDelayValues, with -1 as the default for playing
        // at once. If the chosen entry were 10, the sound would start 10 s later, and only if
        // state is still ALARM_TURNED_ON by then; a negative entry also plays at once.
        int delayIndex = (int) MemoryStorage.getInstance(getApplicationContext())
                .getLongProperty("DELAY", -1L);

        if (delayIndex >= 0) {
            int[] delayValues = getResources().getIntArray(R.array.chooseCustomDelayValues);
            //in case that delay index is not -1
            int delay = delayValues[delayIndex];
            if (delay > -1) {
                //check if running
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == ApplicationState.ALARM_TURNED_ON) mediaPlayer.start();
                    }
                }, delay * 1000);
            } else {
                mediaPlayer.start();
            }
        } else {
            mediaPlayer.start();
        }

        // Set after start or before the delayed start, and applies either way.
        mediaPlayer.setLooping(true);
    }

    private void stopAlarmSound() {
        // The pending delayed start is cancelled first, so a released player is not started later.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Gives back the audio routing that the siren took.
        if (speakerRouted) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            speakerRouted = false;
        }

        // Nothing more to stop when no player was created.
        if (mediaPlayer == null) return;

        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
        // Clearing the field lets playAlarmSound choose a new source next time.
        mediaPlayer = null;
    }

    public void startVibration() {
        // Vibrates only when the VIBRATE property is set; the returned Vibrator is kept so
        // stopVibration can cancel it.
        if (MemoryStorage.getInstance(this).hasProperty("VIBRATE")) {
            mVibrator = VibrateUtils.vibrate(this);
        }
    }

    public void stopVibration() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    private void registerAccelerometer() {
        // Normal sensor rate; onSensorChanged still thins events to one per 200 ms.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterAccelerometer() {
        // Removes this listener from every sensor it was registered for.
        if (mSensorManager != null) mSensorManager.unregisterListener(this);
    }

    private void sendAlarmBroadcastMessage() {
        Log.d(TAG, "Broadcasting message: Alarm set off");
        // Sent through LocalBroadcastManager, so it reaches only receivers inside this app's
        // process.
        Intent intent = new Intent("alarm-set-off");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Tells the main screen that the service armed or stopped, as it is told of the alarm.
     */
    private void sendStateBroadcastMessage() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("alarm-state-changed"));
    }


    /**
     * Content URIs are resolved to a file path through the provider's _data column; other URIs use
     * their own path. Returns false for a null URI or a file that does not exist.
     */
    private boolean uriContentExists(Uri uri) {

        if (uri == null) {
            return false;
        }
        String strFilePath = uri.getPath();
        if (uri.toString().startsWith("content")) {
            strFilePath = getContentProviderFilePath(uri);
        }
        Log.i(TAG, "filePath:" + strFilePath);
        File file = new File(strFilePath);
        if (file.exists()) {
            Log.i(TAG, "FILE OK");
            return true;
        } else {
            Log.i(TAG, "FILE ERROR");
            return false;
        }
    }

    /**
     * Returns the first row's _data column, or an empty string when the query yields no cursor or
     * no rows; the cursor is closed in both cases.
     */
    private String getContentProviderFilePath(Uri uri) {
        String strFilePath = "";
        String[] proj = {"_data"};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                strFilePath = cursor.getString(0);
            }
            cursor.close();
        }

        return strFilePath;
    }

    /**
     * Registered by startAlarm on the system settings URI with descendants and removed by
     * stopAlarm.
     */
    public class VoiceSettingsContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public VoiceSettingsContentObserver(final Context context, final Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes this observer causes itself are not delivered to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Acts only while the alarm sounds. It forces the volume back up, so the volume keys
            // cannot silence the alarm; the level from before the alarm stays saved.
            if (state == ApplicationState.ALARM_TURNED_ON) {
                // Read before saveAndIncreaseVolumeLevel raises it, so the log shows the level the
                // user set.
                final int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                saveAndIncreaseVolumeLevel();
                Log.d(TAG, "Volume now " + volumeLevel);
            }
        }
    }
}
