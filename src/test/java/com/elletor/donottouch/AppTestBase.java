/*
 * Gives each Robolectric test a fresh start. Before every test it adds an accelerometer and makes
 * every media source report a playable length. Before and after every test it clears the
 * MemoryStorage singleton through reflection and returns AlarmService's static state and listener
 * to idle. Helpers reach the test application, its storage, the main looper and the queue of
 * started services.
 */
package com.elletor.donottouch;

import com.elletor.donottouch.model.enums.ApplicationState;
import com.elletor.donottouch.more_apps.MemoryStorage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/**
 * Resets the app's static state, which outlives each test's application object, and gives the
 * device an accelerometer and media that play.
 */
public abstract class AppTestBase {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static MemoryStorage storage() {
        return MemoryStorage.getInstance(app());
    }

    /** Runs what is waiting on the main thread. */
    protected static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next start of the given service, or null; the libraries start services of their own.
     */
    protected static Intent nextStart(Class<?> service) {
        Intent started;
        do {
            started = org.robolectric.Shadows.shadowOf(app()).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !service.getName().equals(started.getComponent().getClassName())));
        return started;
    }

    @Before
    public void setUpDevice() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        org.robolectric.Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every data source reports a 1000 ms duration with no preparation delay, so the alarm
        // sound can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Before
    @After
    public void resetStatics() throws Exception {
        Field instance = MemoryStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AlarmService.state = ApplicationState.IDLE;
        AlarmService.mAlarmListener = null;
    }
}
