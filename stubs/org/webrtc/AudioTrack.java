// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "audio";
    }
}
