package com.elletor.donottouch.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;

public class ScheduleManager {
    private static final int REQUEST_CODE = 111;

    /**
     * Sets a weekly start alarm for each checked day and a stop alarm at the end time. When the
     * end time is earlier than the start, the stop alarm moves to the next day, and day 7 wraps to
     * 1, as Calendar.DAY_OF_WEEK counts. Example: start 22:00, stop 07:00 on day 3 puts the stop alarm on day 4.
     */
    public static void startSchedule(Context context, int[] checkedDays, int startHour, int startMinute, int stopHour, int stopMinute) {

        for (int i : checkedDays) {
            scheduleAlarm(context, i, startHour, startMinute);
            // The stop time falls on the next day when it is earlier than the start time
            if (startHour > stopHour) {
                if (++i == 8) {
                    i = 1;
                }
            } else if (startHour == stopHour && startMinute > stopMinute) {
                if (++i == 8) {
                    i = 1;
                }
            }
            scheduleStopAlarm(context, i, stopHour, stopMinute);
        }
    }

    /**
     * The day is also the PendingIntent request code, so there is one start alarm per day, and
     * setting that day again replaces it.
     */
    private static void scheduleAlarm(Context context, int day, int hour, int min) {

        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are kept from the current time.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        Intent alarmClockIntent = new Intent(context, AlarmStartReceiver.class);
        alarmClockIntent.setAction("com.elletor.donottouch.start");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, day, alarmClockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.e("time", "$" + DateFormat.getInstance().format(calendar.getTimeInMillis()));

        Calendar c = Calendar.getInstance();

        // A time that is not after now moves to the same day and time next week. The alarm then
        // repeats every 7 days from there.
        if (c.before(calendar)) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);//The day has passed this week: the same day next week.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        }
    }

    /**
     * The request code is REQUEST_CODE plus the day, so there is one stop alarm per day, and
     * setting that day again replaces it.
     */
    private static void scheduleStopAlarm(Context context, int day, int hour, int min) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        Intent alarmClockIntent = new Intent(context, AlarmStopReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE + day, alarmClockIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar c = Calendar.getInstance();

        if (c.before(calendar)) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);//The day has passed this week: the same day next week.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        }
    }

    /**
     * Cancels the start and stop broadcasts for days 1 to 7, and removes them from AlarmManager.
     */
    public static void cancelSchedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 7; i++) {
            Intent alarmClockIntent = new Intent(context, AlarmStartReceiver.class);
            alarmClockIntent.setAction("com.elletor.donottouch.start");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, alarmClockIntent, 0);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            PendingIntent stop = PendingIntent.getBroadcast(context, REQUEST_CODE + i, new Intent(context, AlarmStopReceiver.class), 0);
            alarmManager.cancel(stop);
            stop.cancel();
        }
    }

}
