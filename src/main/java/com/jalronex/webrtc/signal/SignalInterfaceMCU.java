/*
 * Runs the Socket.IO signalling channel for a call through a media server, turning server events
 * into calls on an OnMCUEvents listener. Both constructors store their arguments and connect at
 * once, taking the socket path and the token's query key from string resources. On "authsuccess"
 * it replies "callaccepted" before notifying the listener; offers and answers become WebRTC
 * SessionDescriptions, and join and leave payloads are parsed into JoinedJson with Gson. Sending
 * "endcall" or calling closeSocket removes every listener and drops the socket, after which
 * sendMSG does nothing.
 */
package com.jalronex.webrtc.signal;

import android.content.Context;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.jalronex.webrtc.R;
import com.jalronex.webrtc.json.JoinedJson;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalInterfaceMCU {

    /**
     * onOffer and onAnswer receive ready-made SessionDescriptions, and onCallEnded gets the string
     * form of the endcall payload.
     */
    public interface OnMCUEvents {

        void onAuthSuccess();

        void onOffer(SessionDescription offer);

        void onAnswer(SessionDescription answer);

        void onUserJoined(JoinedJson joinedJson);

        void onUserLeft(JoinedJson joinedJson);

        void onCallEnded(String msg);

        void onSocketCreated(Socket socket);

        void onSocketConnected(Object... args);

        void onSocketDisconnected(Object... args);

    }

    protected Socket mSocket = null;

    private OnMCUEvents mcuEvents = null;
    private Context mContext = null;
    private boolean isMCU = true;

    private String mMeetingToken = "";

    private String mSioURL = "";
    private String mDisplayName = "";
    private int meetingID = 0;
    private int mBandWidth = 0;

    private Gson mGson = new Gson();

    public SignalInterfaceMCU(Context mContext, OnMCUEvents mcuEvents, int meetingID, String mDisplayName, int mBandWidth) {
        this.meetingID = meetingID;
        this.mDisplayName = mDisplayName;
        this.mBandWidth = mBandWidth;
        this.mcuEvents = mcuEvents;
        this.isMCU = true;
        this.mContext = mContext;
        connectSIOMCU();
    }

    /**
     * The listener and context are set before connecting, so early events have a target and
     * connectSIOMCU can read resources.
     */
    public SignalInterfaceMCU(Context context, OnMCUEvents events, String sioURL, String meetingToken, String DisplayName) {
        mMeetingToken = meetingToken;
        mcuEvents = events;
        isMCU = true;
        mSioURL = sioURL;
        mContext = context;
        connectSIOMCU();
    }


    /**
     * mContext must be non-null because the path and the query key come from resources. The query
     * has the form key=token, with the key from WEB_SIO_AUTH_WEBTOKEN. On a malformed URL mSocket
     * stays null, so later sendMSG calls are silently dropped.
     */
    private void connectSIOMCU() {
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            options.path = mContext.getString(R.string.WEB_SIO_PATH);
            options.transports = new String[]{"websocket"};
            options.query = mContext.getString(R.string.WEB_SIO_AUTH_WEBTOKEN) + "=" + mMeetingToken;
            mSocket = IO.socket(mSioURL, options);
            regesterSocketEvents(mSocket);
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.e(mContext.getString(R.string.app_name), "InitlizeUDP: socket IO Error", e);
        }

    }

    /**
     * Eight server events are handled; unlike the peer signalling class, no "error" handler is
     * registered.
     */
    private void regesterSocketEvents(Socket mSocket) {
        mSocket.on(Socket.EVENT_CONNECT, onConnected);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnected);
        mSocket.on("answer", onAnswer);
        mSocket.on("offer", onOffer);
        mSocket.on("authsuccess", onAuthSuccess);
        mSocket.on("userjoined", onUserJoined);
        mSocket.on("userleft", onUserleft);
        mSocket.on("endcall", onEndcall);

    }


    /**
     * Sending "endcall" emits first and then closes. mSocket is null afterwards, so later sends
     * are dropped.
     */
    public void sendMSG(String event, String message) {
        // Reading mSocket once into a local keeps the null check and the emit on the same
        // reference.
        Socket socket = mSocket;
        if (socket == null)
            return;
        socket.emit(event, message);
        if (event.equals("endcall"))
            closeSocket();
    }

    /**
     * Its listeners go first, so no event reaches the meeting once the socket is closed.
     */
    public void closeSocket() {
        mSocket.off();
        mSocket.disconnect();
        mSocket.close();
        mSocket = null;
    }

    /**
     * Same label/id/candidate mapping as in the peer signalling class; a missing key throws
     * JSONException.
     */
    protected static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("id"),
                json.getInt("label"),
                json.getString("candidate"));
    }

    /**
     * Wraps the checked JSONException so toJsonCandidate needs no try block.
     */
    protected static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static org.json.JSONObject toJsonCandidate(final IceCandidate candidate) {
        final org.json.JSONObject json = new org.json.JSONObject();
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        return json;
    }


    /**
     * A malformed payload makes fromJson throw inside the listener; nothing here catches it.
     */
    private Emitter.Listener onUserJoined = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JoinedJson jsObject = mGson.fromJson(args[0].toString(), JoinedJson.class);
            mcuEvents.onUserJoined(jsObject);
        }
    };

    private Emitter.Listener onUserleft = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JoinedJson jsObject = mGson.fromJson(args[0].toString(), JoinedJson.class);
            mcuEvents.onUserLeft(jsObject);
        }
    };


    /**
     * Forwards the raw connect arguments; authentication is reported separately through
     * authsuccess.
     */
    private Emitter.Listener onConnected = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            Log.d("", "Socket connected .");
            mcuEvents.onSocketConnected(data);

        }
    };

    /**
     * The reply goes out before the listener runs; because the event is not "endcall", this send
     * leaves the socket open.
     */
    private Emitter.Listener onAuthSuccess = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            sendMSG("callaccepted", "android accepted call");
            mcuEvents.onAuthSuccess();
        }
    };

    /**
     * An offer payload is a JSON object whose "sdp" field holds the SDP text; any parse failure is
     * printed and onOffer is not called.
     */
    private Emitter.Listener onOffer = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            try {
                JSONObject reader = new JSONObject(data[0].toString());
                String sdpData = reader.get("sdp").toString();
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), sdpData);
                mcuEvents.onOffer(sdp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Unlike offers, the whole answer payload string is used directly as the SDP text.
     */
    private Emitter.Listener onAnswer = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            try {
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), data[0].toString());
                mcuEvents.onAnswer(sdp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only notifies; the socket stays open until sendMSG("endcall") or closeSocket is called.
     */
    private Emitter.Listener onEndcall = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            mcuEvents.onCallEnded(data[0].toString());
            System.out.println("connection closed");
        }
    };


    /**
     * Forwards the arguments without reading them, so a disconnect with no arguments still reaches
     * the listener.
     */
    private Emitter.Listener onDisconnected = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            mcuEvents.onSocketDisconnected(data);
        }
    };

}
