/*
 * Blinks the torch through CameraManager with a Runnable that reposts itself on a Handler. start()
 * picks a camera if none was given and posts the first run. Each run flips the torch and schedules
 * the next flip. stop() removes the pending run and turns the torch off if it is lit.
 */
package com.elletor.donottouch.utils.phonecall;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

/**
 * Blinks the camera torch every half second between start() and stop().
 */
public class FlashAlarm {
    private static final long BLINK_MS = 500;

    private final CameraManager cameraManager;
    private final Handler handler = new Handler();
    private String cameraId;
    /**
     * This changes only after setTorchMode succeeds, so a failed call leaves it matching the last
     * state that was actually set.
     */
    private boolean torchOn;

    /**
     * A null cameraId blinks the first camera.
     */
    public FlashAlarm(Context context, String cameraId) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraId = cameraId;
    }

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(!torchOn);
            handler.postDelayed(this, BLINK_MS);
        }
    };

    public void start() {
        try {
            if (cameraId == null && cameraManager.getCameraIdList().length > 0) {
                cameraId = cameraManager.getCameraIdList()[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no camera id, because none was given and none was found, nothing is posted and
        // nothing blinks.
        if (cameraId != null) handler.post(blink);
    }

    public void stop() {
        handler.removeCallbacks(blink);
        if (torchOn) setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
