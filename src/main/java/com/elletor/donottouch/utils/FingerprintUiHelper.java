/*
 * startListening hands this object to FingerprintManagerCompat as its callback, and the system's
 * answers are passed on to the Callback given at construction.
 */
package com.elletor.donottouch.utils;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Listens for a fingerprint and tells the callback whether it was recognised.
 */
public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    private final FingerprintManagerCompat fingerprintManager;
    private final Callback callback;

    public FingerprintUiHelper(FingerprintManagerCompat fingerprintManager, Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            // Without hardware or an enrolled finger it returns quietly, and neither callback
            // method is ever called.
            return;
        }
        fingerprintManager.authenticate(cryptoObject, 0, new CancellationSignal(), this, null);
    }

    /**
     * A finger that does not match calls onAuthenticationFailed, which is not overridden, so only
     * success and errors reach the callback.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        callback.onAuthenticated();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        callback.onError();
    }
}
