// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

/** One front and one back camera, each with a 4:3 and a 16:9 format. */
public class Camera1Enumerator implements CameraEnumerator {

    private static final String[] NAMES = {"Camera 1, Facing front", "Camera 0, Facing back"};

    public Camera1Enumerator() {
        this(true);
    }

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.endsWith("back");
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        return Arrays.asList(new CameraEnumerationAndroid.CaptureFormat(640, 480, 15000, 30000),
                new CameraEnumerationAndroid.CaptureFormat(1280, 720, 15000, 30000));
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(NAMES).contains(deviceName) ? new CameraCapturer(deviceName, eventsHandler, this) : null;
    }
}
