/*
 * Stops AlarmService each time this receiver gets a broadcast, such as the weekly stop alarm that
 * ScheduleManager sets for each scheduled day.
 */
package com.elletor.donottouch.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elletor.donottouch.AlarmService;

public class AlarmStopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("AlarmStopReceiver", "AlarmStopReceiver");
        context.stopService(new Intent(context, AlarmService.class));
    }
}
