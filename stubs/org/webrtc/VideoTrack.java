// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A video track and the views it is shown in. */
public class VideoTrack extends MediaStreamTrack {

    private final List<SurfaceViewRenderer> sinks = new ArrayList<>();

    VideoTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "video";
    }

    public void addSink(SurfaceViewRenderer sink) {
        sinks.add(sink);
    }

    @Override
    public void dispose() {
        super.dispose();
        sinks.clear();
    }
}
