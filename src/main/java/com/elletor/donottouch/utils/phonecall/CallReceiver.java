/*
 * Turns telephony broadcasts into one boolean for the listener given at construction. An
 * outgoing-call action reports true. A phone-state broadcast reports true for every state except
 * idle.
 */
package com.elletor.donottouch.utils.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells its listener when a call starts (ringing, off hook or outgoing) and when it ends.
 */
public class CallReceiver extends BroadcastReceiver {

    public interface CallReceiverListener {
        void isCallComing(boolean isCalling);
    }

    private final CallReceiverListener listener;

    public CallReceiver(CallReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            listener.isCallComing(true);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A broadcast without a state extra is ignored, so the listener hears nothing rather than
        // a guess.
        if (state != null) {
            listener.isCallComing(!TelephonyManager.EXTRA_STATE_IDLE.equals(state));
        }
    }
}
