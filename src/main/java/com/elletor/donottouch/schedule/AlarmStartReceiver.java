/*
 * Records the start time in MainActivity.sStartAlarm, then starts AlarmService with
 * "isFromSchedule" set.
 */
package com.elletor.donottouch.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elletor.donottouch.AlarmService;
import com.elletor.donottouch.MainActivity;

/**
 * Receives the schedule's start alarm and arms AlarmService the way a scheduled start does.
 */
public class AlarmStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.sStartAlarm = System.currentTimeMillis();
        Intent alarmServiceIntent = new Intent(context.getApplicationContext(), AlarmService.class);
        alarmServiceIntent.putExtra("isFromSchedule", true);
        // From Android O, a background start needs startForegroundService, and the service must
        // then call startForeground shortly after or the system reports an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(alarmServiceIntent);
        } else {
            context.startService(alarmServiceIntent);
        }
    }
}
