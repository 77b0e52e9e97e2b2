package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowAlarmManager;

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
        storage().saveObjectProperty(ScheduleActivity.DAYS, new int[]{2, 7});
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        activity.findViewById(R.id.wrongAttemptSwitch).performClick();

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

        activity.findViewById(R.id.wrongAttemptSwitch).performClick();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void startAlarmArmsTheServiceAndStopAlarmStopsIt() {
        new AlarmStartReceiver().onReceive(app(), new Intent("com.elletor.donottouch.start"));
        Intent start = nextStart(AlarmService.class);
        assertTrue(start.getBooleanExtra("isFromSchedule", false));
        Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        assertEquals(ApplicationState.ARMED, AlarmService.state);

        new AlarmStopReceiver().onReceive(app(), new Intent());
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void screenOffArmsOnlyInsideTheWindow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        MemoryStorage storage = storage();
        storage.setBooleanProperty("SCHEDULE", true);
        storage.saveObjectProperty(ScheduleActivity.START_HOUR, (hour + 2) % 24);
        storage.saveObjectProperty(ScheduleActivity.STOP_HOUR, (hour + 3) % 24);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(nextStart(AlarmService.class));

        storage.saveObjectProperty(ScheduleActivity.START_HOUR, hour);
        storage.saveObjectProperty(ScheduleActivity.STOP_HOUR, hour);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNotNull(nextStart(AlarmService.class));
    }
}
