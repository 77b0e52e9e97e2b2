/*
 * Drives MainActivity and AlarmService together. A test starts the activity, presses the
 * activation button, and builds the service from the intent it sent. It then feeds the service
 * sensor readings, broadcasts or PIN entries, and checks the static state and the texts shown.
 * Robolectric never runs services by itself, so every start and stop is replayed by hand through a
 * ServiceController.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elletor.donottouch.model.enums.ApplicationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Set by startMain and read by the other helpers, so startMain has to run first.
     */
    private MainActivity activity;

    private MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Presses the activation button and runs the service it starts, as the system would. */
    private ServiceController<AlarmService> arm() {
        activity.findViewById(R.id.activationButton).performClick();
        Intent started = nextAlarmServiceIntent();
        // startCommand runs onStartCommand with the intent the button sent, and the state must
        // already be ARMED before the texts are checked.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        assertEquals(ApplicationState.ARMED, AlarmService.state);
        assertShows(R.string.stateArmed, R.string.deactivate);
        return service;
    }

    /** The title and the activation button show the given texts. */
    private void assertShows(int title, int button) {
        // Runs pending main-thread work first, so any posted UI updates are applied before the
        // texts are read.
        idle();
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.activity_main_title)).getText().toString());
        assertEquals(activity.getString(button), ((Button) activity.findViewById(R.id.activationButton)).getText().toString());
    }

    private static Intent nextAlarmServiceIntent() {
        Intent started = nextStart(AlarmService.class);
        assertNotNull("AlarmService is started", started);
        return started;
    }

    /**
     * Sends a reading at rest, with gravity only, and then one with large x and y components, so
     * the service sees a large change between two readings taken far enough apart.
     */
    private void shake(AlarmService service) throws InterruptedException {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, 9.8f}).setTimestamp(1).build());
        // The service reads the wall clock, and drops readings closer than 200 ms apart.
        Thread.sleep(250);
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{20f, 10f, 9.8f}).setTimestamp(2).build());
        idle();
    }

    private void typePin(String pin) {
        // Finds the dialog under the tag "pinDialog". Setting four digits makes its watcher handle
        // them, and idle then runs anything that work posted.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pinDialog");
        assertNotNull("the PIN is asked for", dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.pinEditText1)).setText(pin);
        idle();
    }

    @Test
    public void armedPhoneThatMovesSetsOffTheAlarm() throws Exception {
        startMain();
        ServiceController<AlarmService> service = arm();
        shake(service.get());
        assertEquals(ApplicationState.ALARM_TURNED_ON, AlarmService.state);
    }

    @Test
    public void onlyTheRightPinStopsTheAlarm() throws Exception {
        storage().setStringProperty("PIN", "1234");
        startMain();
        ServiceController<AlarmService> service = arm();
        shake(service.get());
        assertShows(R.string.stateAlarm, R.string.stopAlarm);

        // A wrong PIN must not stop the service.
        typePin("0000");
        assertNull(shadowOf(activity).getNextStoppedService());

        typePin("1234");
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
        // stopService is only recorded, so destroying the controller is what runs onDestroy and
        // brings the idle texts back.
        service.destroy();
        assertShows(R.string.stateIdle, R.string.activate);
    }

    @Test
    public void unpluggingTheChargerWhileArmedSetsOffTheAlarm() {
        storage().setBooleanProperty("CHARGER", true);
        startMain();
        ServiceController<AlarmService> service = arm();

        // The broadcast reaches the receiver registered by the running service. The start request
        // it makes is replayed as a second command with start id 2.
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        service.withIntent(nextAlarmServiceIntent()).startCommand(0, 2);
        assertEquals(ApplicationState.ALARM_TURNED_ON, AlarmService.state);
    }

    @Test
    public void stoppingGivesBackTheVolumeFromBeforeAndStopsWatchingIt() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // A volume of 3 is the baseline, and arming then stopping without an alarm must leave it
        // unchanged.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        startMain();
        arm().destroy();
        assertEquals("no alarm sounded", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ServiceController<AlarmService> service = arm();
        shake(service.get());
        int alarmVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(alarmVolume > 3);
        // The owner turns the volume down while the alarm sounds; the service turns it back up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // Notifying the settings URI wakes the service's content observer, which puts the alarm
        // volume back.
        app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(alarmVolume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        service.destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After destroy, the earlier volume is restored and no observer is left on the settings
        // URI.
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
