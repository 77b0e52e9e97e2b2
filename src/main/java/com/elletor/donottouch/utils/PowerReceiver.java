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
            if (MemoryStorage.getInstance(context).hasProperty("SCHEDULE")) {
                schedule(context);
            }
        } else {
            Log.e("#power", "????");
        }
    }


    private void schedule(Context context) {
        // With nothing stored, the window defaults to 22:00 to 07:00.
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
        alarmServiceIntent.putExtra("isFromSchedule", true);
        Calendar calendar = Calendar.getInstance();

        // Only hours are compared, and both end hours count, so the stored minutes have no effect
        // here. Example: 9 to 17 matches 9:00 through 17:59.
        if (hStop >= hStart) {///scenario day
            if (calendar.get(Calendar.HOUR_OF_DAY) >= hStart && calendar.get(Calendar.HOUR_OF_DAY) <= hStop) {
                MainActivity.sStartAlarm = System.currentTimeMillis();
                // From API 26 this start needs startForegroundService, and the service must then
                // call startForeground promptly.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(alarmServiceIntent);
                } else {
                    context.startService(alarmServiceIntent);
                }
            }
        } else {//scenario night

            // The window crosses midnight: 22 to 7 matches hours 22, 23 and 0 through 7.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= hStart || calendar.get(Calendar.HOUR_OF_DAY) <= hStop) {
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
