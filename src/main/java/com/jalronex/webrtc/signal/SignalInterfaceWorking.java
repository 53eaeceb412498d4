/*
 * Wraps a Socket.IO client that carries WebRTC signaling in one of two modes chosen by the
 * constructor: MCU mode, which sends a meeting token over a WebSocket-only connection, or peer
 * mode, which joins over HTTP polling. Each constructor stores its listener and settings and then
 * connects at once. regesterSocketEvents binds a set of handlers shared by both modes plus
 * handlers for the chosen mode. Each handler parses the incoming payload into WebRTC types and
 * passes it to the listener for that mode. Outgoing messages go through sendMSG, and static
 * helpers convert ICE candidates to and from JSON.
 */
package com.jalronex.webrtc.signal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.webrtc.R;
import com.jalronex.webrtc.params.SignalingParameters;

import java.net.URISyntaxException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SignalInterfaceWorking {



	/**
	 * Null until a connect method succeeds; it stays null if the URL fails to parse and is set
	 * back to null by closeSocket.
	 */
	protected  Socket mSocket = null;

	private OnMCUEvents mcuEvents=null;
	private OnPeerEvents peerEvents=null;

	private Context mContext=null;
	/**
	 * The shared handlers branch on this flag. Only the listener for the current mode is ever set,
	 * so the flag must match the listener that was passed in.
	 */
	private boolean isMCU=false;
	//MCU Socket
	private String mMeetingToken = "";
	private String mSioURL="";
	private String mDisplayName="";
	private int  meetingID=0;
	private int mBandWidth=0;

	//creating SingnalInterfaceWorking for mcu
	public SignalInterfaceWorking(final Context context, OnMCUEvents evnts, int mid, String dname, int bw){
		meetingID=mid;
		mDisplayName=dname;
		mBandWidth=bw;
		mcuEvents=evnts;
		isMCU=true;
		mContext =context;
		// The listener fields are instance initializers, so they already exist when connectSIOMCU
		// registers them here.
		connectSIOMCU();
	}

	//creating SingnalInterfaceWorking for mcu
	public SignalInterfaceWorking(final Context context, OnMCUEvents evnts, String sioURL, String meetingToken){
		mMeetingToken = meetingToken;
		mcuEvents=evnts;
		isMCU=true;
		mSioURL=sioURL;
		mContext =context;
		connectSIOMCU();
	}

	//Create for Peer; the listener is expected to be the hosting Activity
	public SignalInterfaceWorking(OnPeerEvents evnts){
		peerEvents=evnts;
		// The listener is cast to Activity so it can serve as the Context used to read the SIO_URL
		// string resource.
		mContext =(Activity)evnts;
		mSioURL=mContext.getString(R.string.SIO_URL);
		isMCU=false;
		connectSIOPeer();
	}

	//webrtc events
	public interface OnPeerEvents {
		/**
		 * Callback fired once the room's signaling parameters
		 * SignalingParameters are extracted.
		 */
		void onJoined(final SignalingParameters params);

		/**
		 * Callback fired once remote SDP is received.
		 */
		void onOffer(final SessionDescription sdp);

		/**
		 * Callback fired once remote Answer SDP is received.
		 */
		void onAnswer(final SessionDescription sdp);

		/**
		 * Callback fired once remote Ice candidate is received.
		 */
		void onCandidate(final IceCandidate candidate);

		/**
		 * Callback fired once remote ice candidates are removed.
		 */
		void onCandidateRemoved(final IceCandidate[] candidates);

		void onSocketConnected(Object... args);

		void onSocketCreated(Socket mSocket);

		void onRoomFul(String message);

		void onCallEnded(String message);

		void onSocketDisconnected(Object... args);
	}

	//mcu events
	public interface OnMCUEvents {

		void onAuthSuccess(final SignalingParameters params);

		void onOffer(final SessionDescription sdp);

		void onAnswer(final SessionDescription sdp);

		void onCallEnded(String message);
		void onSocketDisconnected(Object... args);
		void onSocketConnected(Object... args);
		void onSocketCreated(Socket mSocket);
	}





	private Emitter.Listener onConnected = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {

			Log.d("","Socket connected ." );
			if(isMCU)
				mcuEvents.onSocketConnected(args);
			else
				peerEvents.onSocketConnected(args);
		}
	};

	private Emitter.Listener onAuthSuccess = new Emitter.Listener() {
		@Override
		public void call(Object... args) {

			// MCU parameters hold the ICE servers and a fixed true role flag, with no client id,
			// because the authsuccess payload is not read.
			SignalingParameters params = new SignalingParameters(
					getIceServers(), true, null,null,
					null, null, null);
			mcuEvents.onAuthSuccess(params);

		}
	};

	private Emitter.Listener onJoined = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				JSONObject data = new JSONObject(args[0].toString());
				// The server's isserver field sets the role in the parameters, and client_id
				// identifies this peer.
				boolean isServer = data.getBoolean("isserver");
				String clientID = data.getString("client_id");
				SignalingParameters peerConnectionParameters = new SignalingParameters(
						getIceServers(), isServer, clientID,null,
						null, null, null);
				peerEvents.onJoined(peerConnectionParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onOffer = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// A payload that is not JSON or has no sdp field is caught and printed, so no listener
			// is called.
			try {
				JSONObject data = new JSONObject(args[0].toString());
				String sdp = data.get("sdp").toString();
				final SessionDescription description = new SessionDescription(   SessionDescription.Type.fromCanonicalForm("offer"), sdp);
				if(isMCU)
					mcuEvents.onOffer(description);
				else
					peerEvents.onOffer(description);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onAnswer = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			final SessionDescription description;
			try {

				// The two modes use different answer formats: in MCU mode the whole first argument
				// is the SDP text, while in peer mode it is JSON whose sdp field holds the SDP.
				if(isMCU){
					description = new SessionDescription(   SessionDescription.Type.fromCanonicalForm("answer"), args[0].toString());
					mcuEvents.onAnswer(description);
				}
				else
				{
					JSONObject data = new JSONObject(args[0].toString());
					String sdp = data.get("sdp").toString();
					description = new SessionDescription(   SessionDescription.Type.fromCanonicalForm("answer"), sdp);
					peerEvents.onAnswer(description);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	};


	private Emitter.Listener onCandidate = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			try {
				// Incoming candidates use the keys sdpmid, label and sdp, unlike the id, label and
				// candidate keys read by toJavaCandidate.
				JSONObject data = new JSONObject(args[0].toString());
				String iceCandidateSDP = data.getString("sdp");
				String id = data.getString("sdpmid");
				int label = data.getInt("label");

				peerEvents.onCandidate(new IceCandidate(id, label, iceCandidateSDP));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	};

	private Emitter.Listener onRoomful = new Emitter.Listener() {
		@Override
		public void call(Object... args) {

			peerEvents.onRoomFul(args[0].toString());
		}
	};

	private Emitter.Listener onCandidateRemoved = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {

				JSONObject data = new JSONObject(args[0].toString());
				// The candidates field is a string that holds a JSON array. For example, a string
				// with two objects gives an array of length 2, and each object is converted by
				// toJavaCandidate.
				String candidate = data.getString("candidates");


				JSONArray jsonArray = new JSONArray(candidate);

				IceCandidate[] candidates=new IceCandidate[jsonArray.length()];

				for (int i = 0; i < jsonArray.length(); i++) {
					candidates[i] = toJavaCandidate(jsonArray.getJSONObject(i));
				}

				peerEvents.onCandidateRemoved(candidates);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	};

	/**
	 * Bound only in peer mode to the callend event, so peerEvents is set whenever this runs.
	 */
	private Emitter.Listener onCallend = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			peerEvents.onCallEnded(args[0].toString());


		}
	};

	/**
	 * Bound in both modes to the endcall event, so it picks the listener by mode.
	 */
	private Emitter.Listener onEndcall = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if(isMCU)
				mcuEvents.onCallEnded(args[0].toString());
			else
				peerEvents.onCallEnded(args[0].toString());
		}
	};

	private Emitter.Listener onDisconnected = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if(isMCU)
				mcuEvents.onSocketDisconnected(args);
			else
				peerEvents.onSocketDisconnected(args);
		}
	};



	/**
	 * The listeners that call only peerEvents or only mcuEvents are registered only in the
	 * matching mode, which keeps every callback away from the unset listener.
	 */
	private void regesterSocketEvents(Socket socket){
		socket.on(Socket.EVENT_CONNECT,onConnected);
		socket.on(Socket.EVENT_DISCONNECT, onDisconnected);
		socket.on("answer", onAnswer);
		socket.on("offer", onOffer);
		socket.on("endcall", onEndcall);

		if(isMCU){
			socket.on("authsuccess", onAuthSuccess);
		}
		else {
			socket.on("callend", onCallend);
			socket.on("joined", onJoined);
			socket.on("candidate", onCandidate);
			socket.on("removed_candidates", onCandidateRemoved);
			socket.on("roomful", onRoomful);

		}
	}

	private void connectSIOMCU(){
		try {
			IO.Options options = new IO.Options();
			// forceNew gives each instance its own connection. With reconnection off, a dropped
			// MCU socket stays down after onDisconnected fires.
			options.forceNew = true;
			options.reconnection = false;
			options.path =mContext.getString(R.string.WEB_SIO_PATH);
			options.transports = new String[] {"websocket"};
			// The token travels in the query string as the resource-named key, an equals sign, and
			// mMeetingToken.
			options.query=mContext.getString(R.string.WEB_SIO_AUTH_WEBTOKEN)+"="+mMeetingToken;

			mSocket = IO.socket(mSioURL,options);
			regesterSocketEvents(mSocket);
			mSocket.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.e(mContext.getString(R.string.app_name), "InitlizeUDP: socket IO Error",e);
		}
	}

	private void connectSIOPeer(){
		try {
			IO.Options options = new IO.Options();
			options.forceNew = true;

			// Peer mode keeps the library's default reconnection behaviour and uses polling only.
			options.transports = new String[] {"polling"};

			mSocket = IO.socket(mSioURL,options);
			regesterSocketEvents(mSocket);
			mSocket.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.e("em", "InitlizeUDP: socket IO Error",e);
		}
	}

	/**
	 * Emits the raw string under the given event name. It needs a live mSocket, so calling it
	 * after closeSocket or after a failed connect throws NullPointerException.
	 */
	public void sendMSG(String msgtype, String msg ){
		mSocket.emit(msgtype, msg);
	}

	/**
	 * Disconnects, then closes, then drops the reference, so a second call throws
	 * NullPointerException.
	 */
	public void closeSocket(){
		mSocket.disconnect();
		mSocket.close();
		mSocket=null;
	}


	/**
	 * Builds a new list of five public STUN servers on each call, and both modes use the same
	 * list.
	 */
	private static LinkedList<PeerConnection.IceServer> getIceServers() {
		LinkedList<PeerConnection.IceServer> iceServers =
				new LinkedList<PeerConnection.IceServer>();
		iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
		iceServers.add(new PeerConnection.IceServer("stun:stun1.l.google.com:19302"));
		iceServers.add(new PeerConnection.IceServer("stun:stun2.l.google.com:19302"));
		iceServers.add(new PeerConnection.IceServer("stun:stun3.l.google.com:19302"));
		iceServers.add(new PeerConnection.IceServer("stun:stun4.l.google.com:19302"));
		return iceServers;
	}

	protected static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
		return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
	}
	/**
	 * Turns the checked JSONException into an unchecked one, so toJsonCandidate needs no throws
	 * clause.
	 */
	protected static void jsonPut(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the id, label and candidate keys, the same keys toJavaCandidate reads back, so a
	 * candidate passes through both methods unchanged.
	 */
	public static JSONObject toJsonCandidate(final IceCandidate candidate) {
		JSONObject json = new JSONObject();
		jsonPut(json, "label", candidate.sdpMLineIndex);
		jsonPut(json, "id", candidate.sdpMid);
		jsonPut(json, "candidate", candidate.sdp);
		return json;
	}
}
