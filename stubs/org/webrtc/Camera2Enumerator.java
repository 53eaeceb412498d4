// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

import android.content.Context;
import android.os.Build;

/** The same two cameras, on the devices that have the camera2 API. */
public class Camera2Enumerator extends Camera1Enumerator {

    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= 21;
    }
}
