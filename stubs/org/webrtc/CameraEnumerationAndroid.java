// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

import android.graphics.ImageFormat;

/**
 * Plain holders of format values; unlike WebRTC's classes, equal numbers don't make two formats or
 * ranges equal.
 */
public class CameraEnumerationAndroid {

    public static class CaptureFormat {

        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public String toString() {
                return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;
        public final int imageFormat = ImageFormat.NV21;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }
    }
}
