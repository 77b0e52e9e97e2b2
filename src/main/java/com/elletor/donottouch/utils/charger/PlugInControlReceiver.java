/*
 * Starts the alarm when the charger is pulled. It acts only on a power-disconnected broadcast,
 * while AlarmService is ARMED and the stored "CHARGER" property exists. It then records the start
 * time in MainActivity, asks AlarmService to start with the startAlarm extra, and finally tells
 * the static listener.
 */
package com.elletor.donottouch.utils.charger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elletor.donottouch.AlarmService;
import com.elletor.donottouch.MainActivity;
import com.elletor.donottouch.model.enums.ApplicationState;
import com.elletor.donottouch.more_apps.MemoryStorage;

/**
 * Unplugging the charger while the app is armed with the charger alarm on sets the alarm off.
 * Registered at run time by AlarmService while it runs: the platform no longer delivers power
 * broadcasts to receivers in the manifest.
 */
public class PlugInControlReceiver extends BroadcastReceiver {

    public interface PlugInControlReceiverListener {
        void onAlarm();
    }

    /**
     * This field is static and may be null. Every instance calls whichever listener was assigned
     * last, and only after the service start has been requested.
     */
    public static PlugInControlReceiverListener mPlugInControlReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, any state other than ARMED, or the charger option being off leaves
        // everything untouched.
        if (!Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())
                || AlarmService.state != ApplicationState.ARMED
                || !MemoryStorage.getInstance(context).hasProperty("CHARGER")) {
            return;
        }
        MainActivity.sStartAlarm = System.currentTimeMillis();
        Intent alarm = new Intent(context, AlarmService.class);
        alarm.putExtra("startAlarm", true);
        // From Android O, a service started from the background has to be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(alarm);
        } else {
            context.startService(alarm);
        }
        if (mPlugInControlReceiverListener != null) {
            mPlugInControlReceiverListener.onAlarm();
        }
    }
}
