/*
 * Tests scheduled protection. Saving a schedule in ScheduleActivity sets one start alarm and one
 * stop alarm per chosen weekday. AlarmStartReceiver and AlarmStopReceiver start and stop
 * AlarmService. A service started from a schedule stops listening to sensors once its alarm
 * sounds. A screen-off broadcast arms the service only when the current hour lies inside the
 * stored window. Settings go in through storage(), and results are read from the alarm, sensor and
 * application shadows.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.elletor.donottouch.activity.ScheduleActivity;
import com.elletor.donottouch.model.enums.ApplicationState;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.schedule.AlarmStartReceiver;
import com.elletor.donottouch.schedule.AlarmStopReceiver;
import com.elletor.donottouch.schedule.ScheduleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTestBase {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void savingAScheduleSetsItsAlarmsAndTurningItOffCancelsThem() {
        shadowOf((android.app.admin.DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new android.content.ComponentName(app(),
                        com.elletor.donottouch.activity.base.BaseActivity.DeviceAdminSampleReceiver.class));
        // Days use Calendar's numbering, where 2 is MONDAY and 7 is SATURDAY, which is why start
        // alarms may only fall on those two weekdays.
        storage().saveObjectProperty(ScheduleActivity.DAYS, new int[]{2, 7});
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        activity.findViewById(R.id.wrongAttemptSwitch).performClick();

        // Each PendingIntent's target class tells a start alarm from a stop alarm; two chosen days
        // must give exactly two of each, four alarms in all.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        int starts = 0;
        int stops = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(alarm.getTriggerAtMs());
            if (AlarmStartReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                starts++;
                assertTrue(when.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || when.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
            } else {
                assertEquals(AlarmStopReceiver.class.getName(), intent.getComponent().getClassName());
                stops++;
                // 22:00 to 07:00: each stop falls on the next day; after Saturday, on Sunday (day 1).
                assertTrue(when.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY || when.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            }
        }
        assertEquals(2, starts);
        assertEquals(2, stops);

        // Clicking the switch a second time turns the schedule off and must cancel every alarm,
        // leaving none in the shadow.
        activity.findViewById(R.id.wrongAttemptSwitch).performClick();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void startAlarmArmsTheServiceAndStopAlarmStopsIt() {
        // The receiver must turn the broadcast into a start of AlarmService marked isFromSchedule.
        // Running that same intent through create and startCommand must leave the static state
        // ARMED.
        new AlarmStartReceiver().onReceive(app(), new Intent("com.elletor.donottouch.start"));
        Intent start = nextStart(AlarmService.class);
        assertTrue(start.getBooleanExtra("isFromSchedule", false));
        Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        assertEquals(ApplicationState.ARMED, AlarmService.state);

        new AlarmStopReceiver().onReceive(app(), new Intent());
        // The stop receiver is judged by the service stop it requests, which the application
        // shadow records, not by the service's own state.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void aScheduledServiceListensNoMoreOnceTheAlarmSounds() {
        Intent start = new Intent(app(), AlarmService.class).putExtra("isFromSchedule", true);
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        // The second command, with startAlarm set, makes the alarm sound; the check after the
        // looper runs proves the sensor listener was not registered again.
        service.withIntent(new Intent(app(), AlarmService.class).putExtra("startAlarm", true)).startCommand(0, 2);
        // The listening cycle would listen again 4 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }

    @Test
    public void screenOffArmsOnlyInsideTheWindow() {
        // Each window is built around the current hour. The first, hour+2 to hour+3, cannot
        // contain now; the second, hour to hour+1, does. The modulo wraps late hours: at 23 the
        // first window is 1 to 2 and the second is 23 to 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        MemoryStorage storage = storage();
        storage.setBooleanProperty("SCHEDULE", true);
        storage.saveObjectProperty(ScheduleActivity.START_HOUR, (hour + 2) % 24);
        storage.saveObjectProperty(ScheduleActivity.STOP_HOUR, (hour + 3) % 24);
        // The same broadcast is sent for both windows and only the stored hours differ, so the
        // different outcome can come only from the window check.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(nextStart(AlarmService.class));

        storage.saveObjectProperty(ScheduleActivity.START_HOUR, hour);
        storage.saveObjectProperty(ScheduleActivity.STOP_HOUR, (hour + 1) % 24);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNotNull(nextStart(AlarmService.class));
    }
}
