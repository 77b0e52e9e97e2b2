/*
 * Reacts to screen-off broadcasts by starting AlarmService when a schedule is stored and the
 * current time falls inside its start and stop window; unlock broadcasts are only logged. schedule
 * reads the stored times, records the start moment in MainActivity.sStartAlarm and passes
 * isFromSchedule with the service intent.
 */
package com.elletor.donottouch.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elletor.donottouch.AlarmService;
import com.elletor.donottouch.MainActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;

import java.util.Calendar;

public class PowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.e("#power", "Phone unlocked");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.e("#power", "Phone locked");
            // Only the presence of SCHEDULE is checked; its stored value is not read.
            if (MemoryStorage.getInstance(context).hasProperty("SCHEDULE")) {
                schedule(context);
            }
        } else {
            Log.e("#power", "????");
        }
    }


    private void schedule(Context context) {
        // These defaults, 22:00 to 7:00, apply to each time field that is not stored; each stored
        // value is cast to Integer.
        int hStart = 22;
        int mStart = 0;
        int hStop = 7;
        int mStop = 0;
        if (MemoryStorage.getInstance(context).hasProperty("START_HOUR"))
            hStart = (Integer) MemoryStorage.getInstance(context).getObjectProperty("START_HOUR");

        if (MemoryStorage.getInstance(context).hasProperty("START_MIN"))
            mStart = (Integer) MemoryStorage.getInstance(context).getObjectProperty("START_MIN");

        if (MemoryStorage.getInstance(context).hasProperty("STOP_HOUR"))
            hStop = (Integer) MemoryStorage.getInstance(context).getObjectProperty("STOP_HOUR");

        if (MemoryStorage.getInstance(context).hasProperty("STOP_MIN"))
            mStop = (Integer) MemoryStorage.getInstance(context).getObjectProperty("STOP_MIN");

        Intent alarmServiceIntent = new Intent(context.getApplicationContext(), AlarmService.class);
        // Extra isFromSchedule set to true travels with the start intent for AlarmService to read.
        alarmServiceIntent.putExtra("isFromSchedule", true);
        Calendar calendar = Calendar.getInstance();
        // Times are compared in minutes of the day, and both ends count. Example: 9:30 to 17:15
        // matches 9:30 through 17:15.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int start = hStart * 60 + mStart;
        int stop = hStop * 60 + mStop;

        // When stop equals start, the window is only that single minute.
        if (stop >= start) {///scenario day
            if (now >= start && now <= stop) {
                MainActivity.sStartAlarm = System.currentTimeMillis();
                // From API 26 a service started while the app may be in the background needs
                // startForegroundService, and the service must then call startForeground soon
                // after.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(alarmServiceIntent);
                } else {
                    context.startService(alarmServiceIntent);
                }
            }
        } else {//scenario night

            // The window crosses midnight: 22:00 to 7:00 matches 22:00 through 23:59 and 0:00
            // through 7:00.
            if (now >= start || now <= stop) {
                // Same start path as the day case, taken for either side of midnight.
                MainActivity.sStartAlarm = System.currentTimeMillis();
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(alarmServiceIntent);
                } else {
                    context.startService(alarmServiceIntent);
                }
            }
        }
    }
}
