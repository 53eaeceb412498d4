// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

import java.util.Arrays;

/** A camera of a CameraEnumerator: it keeps which device and format it captures with; no frames. */
public class CameraCapturer implements CameraVideoCapturer {

    private final CameraEnumerator enumerator;
    private String deviceName;
    private boolean capturing;

    CameraCapturer(String deviceName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.deviceName = deviceName;
        this.enumerator = enumerator;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    /** Moves on to the enumerator's next device. */
    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        deviceName = names[(Arrays.asList(names).indexOf(deviceName) + 1) % names.length];
        if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
    }
}
