// Stand-in for the ad SDK's VideoController: the stand-in's ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Always false here; the SDK reports whether the ad has video.
     */
    public boolean hasVideoContent() {
        return false;
    }
}
