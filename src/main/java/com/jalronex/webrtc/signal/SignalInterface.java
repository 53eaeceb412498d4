/*
 * Connects a Socket.IO signalling client for a peer-to-peer meeting and turns each server event
 * into a call on the OnPeerEvents listener given to the constructor. The constructor stores the
 * token, URL, own id and display name, then connects at once, so events can start arriving through
 * the listeners below right after construction. Payloads are parsed with one shared Gson into the
 * json model classes, and a "joined" event also sends back an attendance message built from the
 * stored id and name. Outgoing messages go through sendMSG, and the static helpers convert ICE
 * candidates to and from a label/id/candidate JSON shape.
 */
package com.jalronex.webrtc.signal;

import android.content.Context;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.jalronex.webrtc.TSTInterface;
import com.jalronex.webrtc.json.AttendanceJson;
import com.jalronex.webrtc.json.CandidateJson;
import com.jalronex.webrtc.json.Chat;
import com.jalronex.webrtc.json.JoinedJson;
import com.jalronex.webrtc.json.OfferAnswerJson;

import java.net.URISyntaxException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public class SignalInterface {

    /**
     * These callbacks run from inside the socket listeners below, so they run on whatever thread
     * the socket client uses to deliver events; onAttendance receives both "attendance" and
     * "error" payloads as unparsed strings.
     */
    public interface OnPeerEvents {

        void onAnswer(OfferAnswerJson answer);

        void onOffer(OfferAnswerJson offer);

        void onCandidate(CandidateJson candidate);

        /**
         * Receives only the "client" field of the absent payload, not the whole object.
         */
        void onAbsent(String id);

        void onAttendance(String attendance);

        void onJoined(JoinedJson json);

        void onContentOffer(OfferAnswerJson offer);

        void onStopShare(CandidateJson json);

        void onChat(Chat chat);

        void onSocketDisconnected(Object... args);

    }

    /**
     * Null until connectSIOPeer succeeds and again after closeSocket; sendMSG and closeSocket
     * dereference it, so they need a live socket.
     */
    protected Socket mSocket = null;

    private Gson mGson = new Gson();

    /**
     * Sent back as the "present" field of the attendance reply in onJoined.
     */
    private String _myID = "";
    private OnPeerEvents peerEvents = null;
    private Context mContext = null;

    private String mMeetingToken = "";

    private String mSioURL = "";
    private String mDisplayName = "";
    private int meetingID = 0;
    private int mBandWidth = 0;

    /**
     * peerEvents is assigned before connectSIOPeer runs, so a listener firing early still has a
     * target.
     */
    public SignalInterface(Context context, OnPeerEvents events, String sioURL, String myId, String meetingToken, String DisplayName) {
        mMeetingToken = meetingToken;
        peerEvents = events;
        mSioURL = sioURL;
        mContext = context;
        _myID = myId;
        mDisplayName = DisplayName;
        Log.e("em", "tst opened Signalling");
        connectSIOPeer();
        TSTInterface.mLoggerInterface.onLog("Inteface Signalling started ");

    }

    /**
     * forceNew gives this instance its own connection instead of a shared one, and with
     * reconnection off a dropped connection stays down and is reported once through
     * onDisconnected. Only the websocket transport is used, and the meeting token travels in the
     * query string. On a malformed URL the error is only logged and mSocket stays null.
     */
    private void connectSIOPeer() {

        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            options.transports = new String[]{"websocket"};
            options.path = "/webconf/socket.io";
            options.query = "token=" + mMeetingToken;
            mSocket = IO.socket(mSioURL, options);
            // Listeners are registered before connect so that no early event such as "joined" is
            // delivered before its handler exists.
            regesterSocketEvents(mSocket);
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            TSTInterface.mLoggerInterface.onLog("Inteface Signalling error " + e);
            Log.d("from Log", "Inteface Signalling error ", e);
        }

    }

    private void regesterSocketEvents(Socket mSocket) {
        mSocket.on(Socket.EVENT_CONNECT, onConnected);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnected);

        mSocket.on("answer", onAnswer);

        mSocket.on("offer", onOffer);

        mSocket.on("joined", onJoined);

        mSocket.on("ice", onCandidate);

        mSocket.on("attendance", onAttendance);
        mSocket.on("absent", onAbsent);
        // Server "error" payloads take the same path as attendance and reach onAttendance.
        mSocket.on("error", onAttendance);

        mSocket.on("screenoffer", onScreenOffer);

        mSocket.on("screenice", onScreenCandidate);

        mSocket.on("stopshare", onStopShare);
        mSocket.on("chat", onChatReceived);


    }


    /**
     * An empty message closes the socket instead of emitting anything; for example
     * sendMSG("attendance", "") closes it. A null message throws NullPointerException from equals.
     */
    public void sendMSG(String event, String message) {
        TSTInterface.mLoggerInterface.onLog("Inteface  Socket Event :" + event + " messages : " + message);

        System.out.println("Message  To Server 5 : " + event);
        if (!message.equals("") && !message.equals(""))
            mSocket.emit(event, message);
        else
            mSocket.close();
    }

    /**
     * After this mSocket is null, so a second call or any later sendMSG throws
     * NullPointerException; registered listeners are not removed here.
     */
    public void closeSocket() {
        mSocket.disconnect();
        mSocket.close();
        mSocket = null;
    }

    /**
     * Builds a new list on each call: five fixed public STUN entries followed by turnIceServer as
     * the sixth; a null argument is added as a null element, since LinkedList accepts nulls.
     */
    public static LinkedList<PeerConnection.IceServer> getIceServers(PeerConnection.IceServer turnIceServer) {

        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
        iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
        iceServers.add(new PeerConnection.IceServer("stun:stun1.l.google.com:19302"));
        iceServers.add(new PeerConnection.IceServer("stun:stun2.l.google.com:19302"));
        iceServers.add(new PeerConnection.IceServer("stun:stun3.l.google.com:19302"));
        iceServers.add(new PeerConnection.IceServer("stun:stun4.l.google.com:19302"));
        iceServers.add(turnIceServer);
        return iceServers;
    }

    /**
     * Inverse of toJsonCandidate: "id" becomes sdpMid, "label" the m-line index and "candidate"
     * the SDP line; a missing key throws JSONException.
     */
    protected static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("id"),
                json.getInt("label"),
                json.getString("candidate"));
    }

    /**
     * Turns the checked JSONException into an unchecked one so helpers such as toJsonCandidate
     * need no try block.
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
     * Like the other Gson listeners here, it parses the string form of the first argument; a
     * malformed payload makes fromJson throw inside the listener, and nothing here catches it.
     */
    private Emitter.Listener onChatReceived = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            Chat jsObject = mGson.fromJson(data[0].toString(), Chat.class);
            peerEvents.onChat(jsObject);
        }
    };


    /**
     * The stop-share payload is read with the CandidateJson model and handed over unchanged.
     */
    private Emitter.Listener onStopShare = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            CandidateJson jsObject = mGson.fromJson(data[0].toString(), CandidateJson.class);
            peerEvents.onStopShare(jsObject);
        }
    };



    /**
     * Screen-share offers go to onContentOffer rather than onOffer, keeping content negotiation
     * apart from camera negotiation.
     */
    private Emitter.Listener onScreenOffer = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            TSTInterface.mLoggerInterface.onLog("Inteface Signalling onScreenOffer  " + data[0].toString());
            OfferAnswerJson jsObject = mGson.fromJson(data[0].toString(), OfferAnswerJson.class);
            peerEvents.onContentOffer(jsObject);

        }
    };

    private Emitter.Listener onScreenCandidate = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            CandidateJson jsObject = mGson.fromJson(data[0].toString(), CandidateJson.class);
            // Screen-share candidates go to the same onCandidate as camera candidates, addressed
            // to the sender's content peer (stored under its id plus "-content").
            jsObject.setFrom(jsObject.getFrom() + "-content");
            peerEvents.onCandidate(jsObject);
        }
    };
    /**
     * Only logs; unlike the disconnect handler, it does not notify peerEvents.
     */
    private Emitter.Listener onConnected = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            TSTInterface.mLoggerInterface.onLog("Inteface SignallingConnected Successfully");
            Log.d("from Log", "Inteface SignallingConnected Successfully");
            Log.e("em", "tst Connected");

        }
    };
    /**
     * Parses the room info and marks it as this client's room. It then sends an attendance reply
     * carrying the stored display name, _myID as present, the room id as recipient and a fixed
     * image name, and notifies onJoined after that. Any exception, from parsing or sending, is
     * printed and onJoined is skipped.
     */
    private Emitter.Listener onJoined = new Emitter.Listener() {
        @Override
        public void call(Object... data) {

            try {
                TSTInterface.mLoggerInterface.onLog("Inteface Signalling onJoined  " + data[0].toString());
                JoinedJson js = mGson.fromJson(data[0].toString(), JoinedJson.class);
                AttendanceJson aj = new AttendanceJson();
                aj.setDisplayname(mDisplayName);
                js.setIsmyroom(true);
                aj.setPresent(_myID);
                aj.setTo(js.getId());
                aj.setUimg("my-test-image.jpg");
                String json = mGson.toJson(aj);
                sendMSG("attendance", json);
                peerEvents.onJoined(js);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The whole payload is mapped into OfferAnswerJson; extracting the SDP is left to the
     * listener.
     */
    private Emitter.Listener onOffer = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            TSTInterface.mLoggerInterface.onLog("Inteface Signalling onOffer  " + data[0].toString());
            OfferAnswerJson jsObject = mGson.fromJson(data[0].toString(), OfferAnswerJson.class);
            peerEvents.onOffer(jsObject);
        }

    };
    private Emitter.Listener onAnswer = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            TSTInterface.mLoggerInterface.onLog("Inteface Signalling onAnswer  " + data[0].toString());
            OfferAnswerJson jsObject = mGson.fromJson(data[0].toString(), OfferAnswerJson.class);
            peerEvents.onAnswer(jsObject);
        }
    };

    private Emitter.Listener onCandidate = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            CandidateJson jsObject = mGson.fromJson(data[0].toString(), CandidateJson.class);
            peerEvents.onCandidate(jsObject);

        }
    };

    /**
     * Passes the payload string unparsed to onAttendance, for both attendance and error events.
     */
    private Emitter.Listener onAttendance = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            TSTInterface.mLoggerInterface.onLog("Inteface Signalling connect error:  " + data[0].toString());
            Log.d("from Log", "Inteface Signalling connect error:  " + data[0].toString());
            peerEvents.onAttendance(data[0].toString());

        }
    };

    /**
     * Only the "client" field is forwarded; a payload without it raises JSONException, which is
     * printed, and onAbsent is not called.
     */
    private Emitter.Listener onAbsent = new Emitter.Listener() {
        @Override
        public void call(Object... data) {

            try {
                JSONObject js = new JSONObject(data[0].toString());
                peerEvents.onAbsent(js.getString("client"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * data[0] is read for logging, so a disconnect delivered with no arguments throws before the
     * listener is told; all arguments are forwarded as received.
     */
    private Emitter.Listener onDisconnected = new Emitter.Listener() {
        @Override
        public void call(Object... data) {
            TSTInterface.mLoggerInterface.onLog("Inteface Signalling Socket disconnected  " + data[0].toString());
            Log.d("from Log", "Inteface Signalling Socket disconnected  " + data[0].toString());
            peerEvents.onSocketDisconnected(data);
        }
    };

}
