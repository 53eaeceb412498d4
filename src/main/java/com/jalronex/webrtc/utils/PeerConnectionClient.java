/*
 * Wraps one WebRTC peer connection and its media. createPeerConnectionFactory must run first: it
 * stores params and events, and it takes the factory from the Client when one is there or else
 * builds a new one. The own peer then builds the local stream in createLocalMediaStream and stores
 * the stream and factory in its Client, and each remote peer's createPeerConnection adds the
 * stream it finds in its Client. Offers and answers go through createOffer or createAnswer, then
 * SDPObserver.onCreateSuccess, setLocalDescription and onSetSuccess, which reports the local
 * description once and adds remote candidates queued before a remote description was set. close()
 * frees the connection and, for the last peer, the factory.
 */
package com.jalronex.webrtc.utils;

import android.content.Context;
import android.util.Log;

import com.jalronex.webrtc.json.Client;
import com.jalronex.webrtc.params.SignalingParameters;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;

/**
 * One peer of a meeting. The own peer (made with the local renderer and capturer) owns the factory and
 * the local stream that every remote peer's connection sends; a remote peer (made with its Client)
 * shows the stream it receives in its renderer; a preview peer only shows the camera.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    /**
     * Fixed labels for the local stream and its audio and video tracks, given to the factory when
     * they are made.
     */
    private static final String STREAM_ID = "ARDAMS";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";

    /** No data channel is opened; the type is only handed on. */
    public static class DataChannelParameters {
    }

    /**
     * Call settings fixed at construction; of these, only videoCallEnabled and the video width,
     * height and fps are read in this class.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES,
                boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
                boolean enableLevelControl, DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /** Events of a peer; they may come on any thread. */
    public interface PeerConnectionEvents {
        /**
         * Most callbacks carry this peer's Client or the PeerConnectionClient itself, so a single
         * listener can serve every peer.
         */
        void onLocalDescription(SessionDescription sdp, Client client);

        void onIceCandidate(IceCandidate candidate, Client client);

        void onIceCandidatesRemoved(IceCandidate[] candidates, Client client);

        void onIceConnected(PeerConnectionClient client);

        void onIceDisconnected(PeerConnectionClient client);

        void onPeerConnectionClosed(PeerConnectionClient client);

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    /**
     * Null for the preview. createLocalMediaStream stores the shared stream and factory in it, and
     * the SDP observer passes it along with each local description.
     */
    private final Client client;
    /**
     * True for the preview and the own peer; only then does close() also release the capturer and
     * the local stream.
     */
    private final boolean myPeer;
    private VideoCapturer videoCapturer;
    /**
     * When true, the local video track starts disabled, though the camera still captures.
     */
    private boolean isMutedVideo;
    /**
     * Capture size and rate. These are 0 for the own and remote peers until
     * createPeerConnectionFactory copies them from params.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private SurfaceViewRenderer renderer;
    private PercentFrameLayout clientLayout;
    private PeerConnectionParameters params;
    private PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private MediaStream localStream;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private boolean enableAudio = true;
    /**
     * false means capture is assumed to be running. The flag keeps stopCapture from running twice
     * and lets startVideoSource restart only what was stopped.
     */
    private boolean videoCapturerStopped = false;
    private SessionDescription localSdp;
    /**
     * Never reset, so each instance reports at most one local description, the first whose set
     * succeeds.
     */
    private boolean localSdpReported = false;
    /**
     * Remote candidates that arrived before any remote description; onSetSuccess adds them and
     * empties the list.
     */
    private final List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    /**
     * Shared by createOffer and createAnswer; createPeerConnection fills in what the peer offers
     * to receive.
     */
    private final MediaConstraints sdpMediaConstraints = new MediaConstraints();

    /** A camera preview outside any meeting. */
    public PeerConnectionClient(VideoCapturer capturer, int width, int height, int fps) {
        // With no Client, createPeerConnectionFactory always builds a new factory for the preview,
        // and stopPreview disposes it.
        this.client = null;
        this.myPeer = true;
        this.videoCapturer = capturer;
        this.videoWidth = width;
        this.videoHeight = height;
        this.videoFps = fps;
    }

    /** A remote peer; its Client carries the own peer's factory and stream. */
    public PeerConnectionClient(Client client) {
        this.client = client;
        this.myPeer = false;
    }

    /** The own peer: local camera (may be null) and microphone. */
    public PeerConnectionClient(Client client, SurfaceViewRenderer localRenderer, VideoCapturer capturer,
                                boolean isMutedVideo) {
        // Width, height and fps stay 0 here and are taken from params in
        // createPeerConnectionFactory.
        this.client = client;
        this.myPeer = true;
        this.renderer = localRenderer;
        this.videoCapturer = capturer;
        this.isMutedVideo = isMutedVideo;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters peerConnectionParameters,
                                            PeerConnectionEvents events) {
        this.params = peerConnectionParameters;
        this.events = events;
        // Fills the capture size only when no constructor set it. A preview made at 640x480 keeps
        // that size, while an own peer takes the size from params.
        if (videoWidth == 0 && params != null) {
            videoWidth = params.videoWidth;
            videoHeight = params.videoHeight;
            videoFps = params.videoFps;
        }
        // Reuses the factory the own peer stored in the Client, so all peers share one. A Client
        // without a factory, or no Client at all, gets a new factory.
        factory = client != null && client.getFactory() != null ? client.getFactory() : new PeerConnectionFactory();
    }

    /** Starts the camera into the renderer, without a peer connection. */
    public void showPreview(Context context, SurfaceViewRenderer localRenderer, EglBase.Context eglContext) {
        renderer = localRenderer;
        if (videoCapturer != null) {
            localVideoTrack = createVideoTrack(localRenderer);
        }
    }

    public void stopPreview() {
        // Capture stops before the capturer and track are disposed; the preview's own factory is
        // disposed last.
        stopVideoSource();
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.dispose();
            localVideoTrack = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    /** The own peer's stream (camera when video is on, microphone), handed to the Client for the remote peers. */
    public void createLocalMediaStream(VideoCapturer capturer, SurfaceViewRenderer localRenderer,
                                      EglBase.Context eglContext) {
        // Replaces the capturer from the constructor, so passing null here means no video track
        // even if a capturer was given earlier.
        videoCapturer = capturer;
        localStream = factory.createLocalMediaStream(STREAM_ID);
        // Video needs both a capturer and videoCallEnabled. params and factory are read here, so
        // createPeerConnectionFactory must have run.
        if (capturer != null && params.videoCallEnabled) {
            localVideoTrack = createVideoTrack(localRenderer);
            localVideoTrack.setEnabled(!isMutedVideo);
            localStream.addTrack(localVideoTrack);
        }
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID);
        localAudioTrack.setEnabled(enableAudio);
        localStream.addTrack(localAudioTrack);
        // Stores the stream and factory in the Client, where the createPeerConnectionFactory and
        // createPeerConnection of other peers look for them.
        client.setmLocalStream(localStream);
        client.setFactory(factory);
    }

    /** A connection to the Client's peer that sends the shared local stream and shows what comes back in remoteRenderer. */
    public void createPeerConnection(EglBase.Context eglContext, Client client, SurfaceViewRenderer localRenderer,
                                     SurfaceViewRenderer remoteRenderer, VideoCapturer capturer,
                                     SignalingParameters signalingParameters) {
        // This peer's renderer now shows the remote side; onAddStream attaches received video to
        // it.
        renderer = remoteRenderer;
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(params == null || params.videoCallEnabled)));
        // The new observers go into the passed Client; createOffer, createAnswer and
        // setRemoteDescription read them back from the Client they are given.
        client.setPcObserver(new PCObserver());
        client.setSdpObserver(new SDPObserver());
        peerConnection = factory.createPeerConnection(signalingParameters.iceServers, new MediaConstraints(),
                client.getPcObserver());
        // Adds the stream held by the passed Client, not this object's localStream; with no stream
        // there, the connection only receives.
        if (client.getmLocalStream() != null) {
            peerConnection.addStream(client.getmLocalStream());
        }
    }

    /**
     * Does nothing before createPeerConnection; the offer comes back in
     * SDPObserver.onCreateSuccess.
     */
    public void createOffer(Client client) {
        if (peerConnection != null) {
            peerConnection.createOffer(client.getSdpObserver(), sdpMediaConstraints);
        }
    }

    public void createAnswer(Client client) {
        if (peerConnection != null) {
            peerConnection.createAnswer(client.getSdpObserver(), sdpMediaConstraints);
        }
    }

    public void setRemoteDescription(SessionDescription sdp, Client client) {
        if (peerConnection != null) {
            // When this succeeds, onSetSuccess adds any candidates that were queued for lack of a
            // remote description.
            peerConnection.setRemoteDescription(client.getSdpObserver(), sdp);
        }
    }

    /** Candidates that come before the remote description wait for it. */
    public void addRemoteIceCandidate(IceCandidate candidate) {
        // With no connection yet, the candidate is dropped rather than queued.
        if (peerConnection == null) {
            return;
        }
        // For example, two candidates that arrive before the offer wait here and are added
        // together once setRemoteDescription succeeds.
        if (peerConnection.getRemoteDescription() == null) {
            queuedRemoteCandidates.add(candidate);
        } else {
            peerConnection.addIceCandidate(candidate);
        }
    }

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        if (peerConnection != null && maxBitrateKbps != null) {
            // Converts kbps to bps, so 1500 becomes 1500000; only the maximum is passed, and the
            // other two values are null.
            peerConnection.setBitrate(null, null, maxBitrateKbps * 1000);
        }
    }

    public void setAudioEnabled(boolean enable) {
        // Stored even when there is no track yet, so a later createLocalMediaStream applies it.
        enableAudio = enable;
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    public void switchCamera() {
        // Only a CameraVideoCapturer can switch; with any other capturer, or none, nothing
        // happens.
        if (videoCapturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        }
    }

    public void stopVideoSource() {
        if (videoCapturer != null && !videoCapturerStopped) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, and the flag stays false.
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
        }
    }

    public void startVideoSource() {
        if (videoCapturer != null && videoCapturerStopped) {
            videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
            videoCapturerStopped = false;
        }
    }

    /** Closes only the given peer's connection; the shared factory and stream stay. */
    public void closePeerConnection(PeerConnectionClient pc) {
        // Works on the given peer's fields, so one peer can close another's connection; the shared
        // factory and stream are untouched.
        if (pc.peerConnection != null) {
            pc.peerConnection.dispose();
            pc.peerConnection = null;
        }
        pc.remoteVideoTrack = null;
    }

    /**
     * Closes this peer; the own peer also releases camera and stream. The shared factory goes with the
     * last peer (remainingClientCount 0).
     */
    public void close(int remainingClientCount) {
        closePeerConnection(this);
        if (myPeer) {
            stopVideoSource();
            if (videoCapturer != null) {
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
            localAudioTrack = null;
            localVideoTrack = null;
        }
        // Only the last peer disposes the shared factory. For example, close(2) just drops this
        // peer's reference and leaves the factory to the two peers still open.
        if (remainingClientCount == 0 && factory != null) {
            factory.dispose();
        }
        factory = null;
        // Relies on events having been set by createPeerConnectionFactory.
        events.onPeerConnectionClosed(this);
    }

    public boolean isMyPeer() {
        return myPeer;
    }

    public Client getClient() {
        return client;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }

    public PercentFrameLayout getmClientLayout() {
        return clientLayout;
    }

    public void setmClientLayout(PercentFrameLayout clientLayout) {
        this.clientLayout = clientLayout;
    }

    /**
     * Starts capture at the stored size, then makes the track and attaches the renderer as its
     * sink.
     */
    private VideoTrack createVideoTrack(SurfaceViewRenderer sink) {
        videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
        VideoTrack track = factory.createVideoTrack(VIDEO_TRACK_ID);
        track.addSink(sink);
        return track;
    }

    private void reportError(String description) {
        Log.e(TAG, description);
        events.onPeerConnectionError(description);
    }

    /** Descriptions of this peer: a created one is set locally, and reported once set. */
    public class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Kept for onSetSuccess; this same observer receives the set result, so onSetSuccess
            // follows.
            localSdp = sdp;
            if (peerConnection != null) {
                peerConnection.setLocalDescription(this, sdp);
            }
        }

        @Override
        public void onSetSuccess() {
            if (peerConnection == null) {
                return;
            }
            // Runs after any successful set. An answerer whose remote offer is set first has no
            // localSdp yet, so it reports only after its own answer is set.
            if (localSdp != null && !localSdpReported) {
                localSdpReported = true;
                events.onLocalDescription(localSdp, client);
            }
            // Candidates go in only once a remote description exists, whichever set has just
            // finished.
            if (peerConnection.getRemoteDescription() != null && !queuedRemoteCandidates.isEmpty()) {
                for (IceCandidate candidate : queuedRemoteCandidates) {
                    peerConnection.addIceCandidate(candidate);
                }
                queuedRemoteCandidates.clear();
            }
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    /** Connection events of this peer: candidates, ICE state and the received stream. */
    public class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate, client);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates, client);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            // Only these three states are acted on; FAILED goes to onPeerConnectionError, not
            // onIceDisconnected.
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected(PeerConnectionClient.this);
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected(PeerConnectionClient.this);
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                reportError("ICE connection failed.");
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Only a stream with exactly one video track is shown, and only when a renderer is
            // set; an audio-only stream is not drawn.
            if (stream.videoTracks.size() == 1 && renderer != null) {
                remoteVideoTrack = stream.videoTracks.get(0);
                remoteVideoTrack.setEnabled(true);
                remoteVideoTrack.addSink(renderer);
            }
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            remoteVideoTrack = null;
        }
    }
}
