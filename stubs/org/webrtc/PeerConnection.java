// Stand-in for the WebRTC library org.webrtc (not served): no media engine, camera or renderer; no media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A peer connection that only negotiates: offers and answers are short SDP texts with one m-line per
 * kind of media; setting the local description reports one host candidate per m-line; once both
 * descriptions and a remote candidate (added, or an a=candidate line of the remote description) are
 * there it reports the remote stream (a track for each m-line the other side sends) and CONNECTED.
 * Observer calls come on the caller's thread.
 */
public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final AtomicInteger NEXT = new AtomicInteger(50000);

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private IceConnectionState state = IceConnectionState.NEW;
    private Integer maxBitrateBps;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (state == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("closed");
            return;
        }
        List<String> kinds = new ArrayList<>();
        if (sends("audio") || constraints.isTrue("OfferToReceiveAudio")) kinds.add("audio");
        if (sends("video") || constraints.isTrue("OfferToReceiveVideo")) kinds.add("video");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(kinds)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        List<String> kinds = new ArrayList<>();
        for (String line : lines(remoteDescription)) {
            if (line.startsWith("m=")) kinds.add(line.substring(2, line.indexOf(' ')));
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(kinds)));
    }

    /**
     * Whatever the text, this reports success and never calls onSetFailure, whereas the real
     * connection reports malformed SDP through onSetFailure.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        localDescription = description;
        sdpObserver.onSetSuccess();
        int index = -1;
        for (String line : lines(description)) {
            if (line.startsWith("m=")) {
                index++;
                observer.onIceCandidate(new IceCandidate(String.valueOf(index), index, "candidate:" + (index + 1)
                        + " 1 udp 2122260223 127.0.0.1 " + NEXT.incrementAndGet() + " typ host generation 0"));
            }
        }
        connectIfReady();
    }

    /**
     * This succeeds even after close() or for unparsable text, where the real connection calls
     * onSetFailure instead of onSetSuccess.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        remoteDescription = description;
        int index = -1;
        for (String line : lines(description)) {
            if (line.startsWith("m=")) index++;
            if (line.startsWith("a=candidate:")) remoteCandidates.add(new IceCandidate(String.valueOf(index), index, line.substring(2)));
        }
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || state == IceConnectionState.CLOSED) return false;
        remoteCandidates.add(candidate);
        connectIfReady();
        return true;
    }

    /**
     * Only max is kept, and nothing uses it; min and current are ignored and the result is always
     * true, whereas the real connection hands these limits to its send bitrate settings.
     */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        maxBitrateBps = max;
        return true;
    }

    public void close() {
        if (state == IceConnectionState.CLOSED) return;
        state = IceConnectionState.CLOSED;
        observer.onIceConnectionChange(state);
    }

    /**
     * The real dispose also removes and disposes every local stream added with addStream and frees
     * the native connection; here it only closes, so added streams stay undisposed.
     */
    public void dispose() {
        close();
    }

    private void connectIfReady() {
        if (state != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                || remoteCandidates.isEmpty()) {
            return;
        }
        state = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(state);
        remoteStream = new MediaStream("remote" + NEXT.incrementAndGet());
        String kind = null;
        for (String line : lines(remoteDescription)) {
            if (line.startsWith("m=")) kind = line.substring(2, line.indexOf(' '));
            if ("a=sendrecv".equals(line) || "a=sendonly".equals(line)) {
                if ("audio".equals(kind)) remoteStream.addTrack(new AudioTrack(remoteStream.label() + "a"));
                if ("video".equals(kind)) remoteStream.addTrack(new VideoTrack(remoteStream.label() + "v"));
            }
        }
        observer.onAddStream(remoteStream);
        state = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(state);
    }

    private boolean sends(String kind) {
        for (MediaStream stream : localStreams) {
            if (!("audio".equals(kind) ? stream.audioTracks : stream.videoTracks).isEmpty()) return true;
        }
        return false;
    }

    private String sdp(List<String> kinds) {
        StringBuilder text = new StringBuilder("v=0\r\no=- " + NEXT.incrementAndGet()
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (int i = 0; i < kinds.size(); i++) {
            text.append("m=").append(kinds.get(i)).append(" 9 UDP/TLS/RTP/SAVPF ")
                    .append("audio".equals(kinds.get(i)) ? "111" : "96").append("\r\n")
                    .append("a=mid:").append(i).append("\r\n")
                    .append(sends(kinds.get(i)) ? "a=sendrecv" : "a=recvonly").append("\r\n");
        }
        return text.toString();
    }

    private static String[] lines(SessionDescription description) {
        return description.description.split("\r?\n");
    }
}
