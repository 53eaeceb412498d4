/*
 * Runs a multi-party video meeting on Android. It builds the local camera and audio peer, opens a
 * signalling socket, and creates one WebRTC peer connection for each remote participant as
 * signalling events arrive. connectedClientTable is the shared state: the local peer sits under
 * the user's own id, remote peers under their ids, and screen-share peers under the sender id plus
 * a content suffix. Layout, chat names, mute and camera calls all look peers up there. Callers
 * construct it, may preview, then call StartMeeting; later socket and peer-connection callbacks
 * are mostly posted to the UI thread. Local SDP and ICE are serialised with Gson and sent on the
 * socket. EndMeeting or a socket disconnect tears the meeting down once, guarded by isExiting.
 */
package com.jalronex.webrtc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalronex.webrtc.json.CandidateJson;
import com.jalronex.webrtc.json.Chat;
import com.jalronex.webrtc.json.Client;
import com.jalronex.webrtc.json.JoinedJson;
import com.jalronex.webrtc.json.OfferAnswerJson;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.SignalingParameters;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.signal.SignalInterface;
import com.jalronex.webrtc.utils.AppRTCAudioManager;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.OnLoggerInterface;
import com.jalronex.webrtc.utils.PeerConnectionClient;
import com.jalronex.webrtc.utils.PercentFrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Listens both to signalling-socket events and to peer-connection events, so every
 * PeerConnectionClient created here reports back to this one object.
 */
public class TSTInterface
    implements SignalInterface.OnPeerEvents, PeerConnectionClient.PeerConnectionEvents {

    //logger callback for logging remote
    public static OnLoggerInterface mLoggerInterface ;
    //Renderers for local and remote video
    protected SurfaceViewRenderer mLocalRenderer = null ;
    /**
     * Positioned by updateVideoView with the Constants "connecting" geometry while the local peer
     * is alone and the "connected" geometry once others are present.
     */
    protected PercentFrameLayout mLocalRenderLayout = null;
    /**
     * The remote renderer and its layout act as templates: CreateVideoContainer copies their
     * layout params onto each new remote container.
     */
    protected SurfaceViewRenderer mRemoteRendererVideo = null;
    protected PercentFrameLayout mRemoteRenderLayout = null;
    protected SurfaceViewRenderer mRemoteRendererVideo2 = null;
    protected PercentFrameLayout mRemoteRenderLayout2 = null;
    protected SurfaceViewRenderer mRemoteRendererVideo3 = null;
    protected PercentFrameLayout mRemoteRenderLayout3 = null;
    protected String mSioURL = "" ;
    protected String mDisplayName = "" ;
    protected String mRoomID = "";
    /**
     * Default 512 until StartMeeting replaces it; copied into the local Client, and from there
     * into every remote Client in onConnectedToRoomInternal.
     */
    protected int mBandWidth = 512 ;
    protected String mWebToken = "" ;
    /**
     * Appended to a sender's id to key its screen-share peer apart from its camera peer, and
     * stripped again before screenanswer and screenice messages are sent.
     */
    protected String CONTENT_CONSTANT_ID = "-content";
    /**
     * Set by StartMeeting; updateVideoView and cleanMeetingRoom call it directly, so StartMeeting
     * must run before either of them.
     */
    protected TSTInterface.OnMeetingEvents mEvents = null ;
    protected boolean isIceConnected = false ;
    protected Context mContext = null;
    protected Activity mActivity = null ;
    /**
     * Container that remote video frames are added to when a peer joins and removed from when it
     * leaves or the meeting is cleaned up.
     */
    private RelativeLayout mParentLayout =  null;
    /**
     * When true, initCameraValues disables video in VideoParams, and the flag is passed to the
     * local PeerConnectionClient.
     */
    private boolean isMutedVideo = false;
    /**
     * Read only by the authorization check in the constructor.
     */
    private boolean isMCU = false ;
    //Stun and TURN server which would be used In peerconnection
    private PeerConnection.IceServer iceTurnServer = null ;
    /**
     * Peer client used only for the pre-meeting preview; StopPreview stops it.
     */
    PeerConnectionClient previewPC = null ;
    //Variables associated with activity
    protected boolean activityRunning = false ;
    /**
     * Starts true to match createAudioManager, which selects the speakerphone first.
     */
    boolean isSpeakerOn = true;
    private boolean micEnabled = true ;

    //Rendering a stream on Webrtc needs single rootBaseContext
    private EglBase rootEglBase = null;

    protected RendererCommon.ScalingType mScalingType = null ;
    //MediaSettings ;
    protected VideoParams mVideoParams = null  ;
    protected AudioParams mAudioParams = null ;
    /**
     * Not assigned anywhere in this class, so PeerConnectionParameters receives null for it.
     */
    private PeerConnectionClient.DataChannelParameters dataChannelParameters = null ;
    //Camera Parameters
    private VideoCapturer videoCapturer = null ;
    //PeerCOnnection params .
    private PeerConnectionClient.PeerConnectionParameters mPeerConnectionParams = null ;
    // Socket  interface
    private SignalInterface mSocketInterface = null ;
    /**
     * Key of the local peer in connectedClientTable and the "from" value of every outgoing
     * signalling message.
     */
    private String _myID = "" ; //User id

    /**
     * Created after the local peer exists; cleanMeetingRoom stops it and sets it to null.
     */
    private AppRTCAudioManager audioManager = null;

    //Meeting Room closed
    private boolean isExiting = false ;

    int i = 0 ;
    /**
     * Counts every table entry, including the local peer and screen-share peers, so with 5 the
     * local peer plus 4 remote entries fill the meeting.
     */
    private int MAXIMUM_MEMEBRS = 5 ;

    /**
     * Caches sender id to display name, filled the first time a chat arrives from a peer that is
     * in the table.
     */
    private Map<String, String> mChatNameTable = new HashMap<>() ;

    private Gson mGson = new Gson() ;
    /**
     * Owns every active PeerConnectionClient: _myID maps to the local peer, other keys to remote
     * or screen-share peers.
     */
    private Map<String, PeerConnectionClient> connectedClientTable = new HashMap<>();
    private Map<String, PeerConnectionClient> allConnectedClients = null;

    /**
     * Short toast on the stored context; the constructor uses it to report a bad argument.
     */
    protected void toast(String toastText){
        Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores only the context; URL, renderers, layouts and flags keep their defaults.
     */
    public TSTInterface(Context base) {

        this.mContext = base;

    }

    /**
     * Creates the interface from positional arguments:
     * context, socket url, local renderer, local layout, remote renderer,
     * remote layout, parent layout, MCU flag, ice server, -, -, muted video flag.
     */
    public TSTInterface(Object... args) {
        // Each check below returns early, so a missing argument leaves every later field at its
        // default and the object only partly set up.
        if (args[0] == null) {
            return;
        }
        mContext = (Context) args[0];
        // args[7] must be read before the authorization check, which depends on it; a null value
        // means not MCU.
        if (args[7] != null) {
            isMCU = (Boolean) args[7];
        } else {
            isMCU = false;
        }
        if (!Constants.isAuthorizedApplication(mContext, isMCU)) {
            toast("App authentication failure !");
            return;
        }
        if (args[1] == null) {
            toast("Socket IO URL Should not be null");
            return;
        }
        mSioURL = (String) args[1];
        if (args[2] == null) {
            toast("Local renderer Should not be null");
            return;
        }
        mLocalRenderer = (SurfaceViewRenderer) args[2];
        if (args[3] == null) {
            toast("Local renderer layout Should not be null");
            return;
        }
        mLocalRenderLayout = (PercentFrameLayout) args[3];
        if (args[4] == null) {
            toast("Remote renderer Should not be null");
            return;
        }
        mRemoteRendererVideo = (SurfaceViewRenderer) args[4];
        if (args[5] == null) {
            toast("Local renderer layout Should not be null");
            return;
        }
        mRemoteRenderLayout = (PercentFrameLayout) args[5];
        if (args[6] == null) {
            toast("Local renderer layout Should not be null");
            return;
        }
        mParentLayout = (RelativeLayout) args[6];
        // args[8] is optional; without it the ICE server list is built from null.
        if (args[8] != null) {
            iceTurnServer = (PeerConnection.IceServer) args[8];
        }
        // A null args[11] leaves video enabled.
        if (args[11] != null) {
            isMutedVideo = (Boolean) args[11];
        } else {
            isMutedVideo = false;
        }
        // The Context must implement OnLoggerInterface and be an Activity, or these casts throw
        // ClassCastException.
        mLoggerInterface = (OnLoggerInterface) mContext;
        mActivity = (Activity) mContext;
        mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        mLoggerInterface.onLog("Inteface initilized ....");
        Log.d("from Log", "Inteface initilized");
    }

    //Preview
    public void ShowPreview(Context context ,SurfaceViewRenderer localrenderer,
    PercentFrameLayout frame,int xPos, int yPos,int size) {
        // Sets up the same media parameters a meeting uses, so the preview gets the 16:9 size
        // chosen by EnumerateCameraSize; initPeerConnectionParams reads both param objects and
        // must come after them.
        initCameraValues();

        initAudioParams();
        initPeerConnectionParams();
        mLocalRenderer = localrenderer;
        mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

        // The renderer must be initialised with this EGL context before the preview client draws
        // into it.
        rootEglBase = EglBase.create();
        mLocalRenderer.init(rootEglBase.getEglBaseContext(), null);
        mLocalRenderer.setZOrderMediaOverlay(true);
        mLocalRenderer.setEnableHardwareScaler(true);


        // May return null when Camera2 is used without capture-to-texture or when no camera yields
        // a capturer.
        VideoCapturer videoCapture = createVideoCapturer();//frontside is default
        // The preview frame rate is fixed at 30, independent of the VideoParams rate.
        previewPC = new PeerConnectionClient(videoCapture,mVideoParams.getVideoWidth(),mVideoParams.getVideoHeight(),30);
        previewPC.createPeerConnectionFactory(mContext, mPeerConnectionParams, this);
        previewPC.showPreview(context,mLocalRenderer,rootEglBase.getEglBaseContext());
        // The xPos and yPos arguments are passed as the layout's x and y position, and size is
        // used for both the width and the height.
        frame.setPosition(xPos,yPos,size,size);
        mLocalRenderer.setScalingType(mScalingType);

    }
    //StopPreview: the renderer stays set, so a meeting can start on it afterwards
    public void StopPreview(){
        // Tears down in the reverse order of ShowPreview: renderer, preview client, then the EGL
        // context.
        if(mLocalRenderer != null) {
            mLocalRenderer.release();
        }
        if(previewPC != null){
            previewPC.stopPreview();
        }
        if(rootEglBase != null){
            rootEglBase.release();
            // Set to null so a later Destroy does not release the same context again; initRenders
            // creates a fresh one for the meeting.
            rootEglBase = null;
        }
    }

    public void StartMeeting(OnMeetingEvents events, String displayName,String meetingRoom,
    int bandwidth,String clientId,String token){

          mEvents = events ;
          mDisplayName = displayName ;
          mRoomID = meetingRoom ;
          mBandWidth = bandwidth ;
          mWebToken = token;
          _myID = clientId ;
          // Reset so cleanMeetingRoom can run again for this new meeting after a previous one
          // ended.
          isExiting = false ;
          joinMeeting();

    }

    /**
     * Releases only the shared EGL context; peers, socket and audio are torn down through
     * EndMeeting or a socket disconnect.
     */
    public void Destroy(){
        if(rootEglBase != null){
            rootEglBase.release();
        }
    }

    public  void Pause(){

        this.activityRunning = false ;
        // Calls stopVideoSource on each peer in the table, remote peers included, and skips null
        // entries; Resume mirrors this with startVideoSource.
        Iterator<String> keys = connectedClientTable.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            PeerConnectionClient data = connectedClientTable.get(key);
            if (data != null) {
                data.stopVideoSource();
            }
        }

    }

    public void Resume(){

        this.activityRunning=true ;
        Iterator<String> keys = connectedClientTable.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            PeerConnectionClient data = connectedClientTable.get(key);
            if (data != null) {
                data.startVideoSource();
            }
        }

    }

    /**
     * Goes through the same cleanup as a socket disconnect. The isExiting flag makes a second call
     * do nothing until StartMeeting starts the next meeting.
     */
    public void EndMeeting(){
            cleanMeetingRoom("Meeting End by user");
    }

    public void  ToggleCamera(){
        // The camera switch goes to the local peer stored under _myID, which exists only after
        // createPeerConnection has run.
        PeerConnectionClient data = connectedClientTable.get(_myID);
          data.switchCamera();
    }

    //send message
    public void SendChat(String msg) {

        // Only the sender id and text are sent; each receiver resolves the display name from its
        // own peer table in onChat.
        com.jalronex.webrtc.json.Chat chat = new Chat();
        chat.setFrom(_myID);
        chat.setChat(msg);
        String msgJson = mGson.toJson(chat);
        this.mSocketInterface.sendMSG("chat", msgJson);

    }

    /**
     * Flips between earpiece and speakerphone and returns the new state; it needs the audio
     * manager that createPeerConnection creates and cleanMeetingRoom sets to null.
     */
    public boolean changeSpeakerPhone(){

        if(this.isSpeakerOn){
            this.isSpeakerOn=false ;
            this.audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }else{
            this.isSpeakerOn = true ;
            this.audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        }
        return isSpeakerOn;

    }

    public boolean  MuteMic(){

        // Only the local peer's audio is toggled; remote peers are built on its local stream.
        // Returns true when the mic is now enabled.
        PeerConnectionClient data = connectedClientTable.get(_myID);
        this.micEnabled = !this.micEnabled  ;
        data.setAudioEnabled(this.micEnabled);
        return this.micEnabled ;

    }

    protected void joinMeeting() {

        // The order matters: initRenders creates the EGL context that createPeerConnection needs
        // for the local media stream, and camera and audio params must exist before the
        // peer-connection params are built.
        this.initCameraValues();
        this.initAudioParams();
        this.initRenders();
        this.createPeerConnection();

    }

    private SurfaceViewRenderer CreateVideoContainer(PeerConnectionClient pc){

        // Each remote peer gets its own frame and renderer, copying the template layout params;
        // the frame stays invisible until callConnected shows it on ICE connect.
        PercentFrameLayout percentframeLayout = new PercentFrameLayout(mActivity);
        percentframeLayout.setLayoutParams(mRemoteRenderLayout.getLayoutParams());
        SurfaceViewRenderer surface = new SurfaceViewRenderer(mActivity);
        percentframeLayout.addView(surface);
        surface.setLayoutParams(mRemoteRendererVideo.getLayoutParams());
        percentframeLayout.setVisibility(View.INVISIBLE);
        this.mParentLayout.addView(percentframeLayout);
        // Remote renderers share the root EGL context with the local one, so initRenders must
        // already have run.
        surface.init(this.rootEglBase.getEglBaseContext(), null);
        surface.setEnableHardwareScaler(true);
        surface.setZOrderMediaOverlay(true);
        // Registering the renderer and frame on the peer lets updateVideoView and the cleanup
        // paths find and remove them.
        pc.setRenderer(surface);
        pc.setmClientLayout(percentframeLayout);

        return surface ;

    }

    protected void initRenders() {
        // A fresh EGL context for each meeting, since StopPreview released the preview one.
        rootEglBase = EglBase.create();
        mLocalRenderer.init(rootEglBase.getEglBaseContext(), null);
        mLocalRenderer.setZOrderMediaOverlay(true);
        mLocalRenderer.setEnableHardwareScaler(true);

        // Runs while the table is still empty, so it lays out nothing; createPeerConnection lays
        // out again once the local peer is added.
        updateVideoView(null);

    }

    /**
     * Lays out every peer: pc, or the first remote peer met if pc is null, fills the screen at
     * 0,0,100,100; other remote peers become 25 by 25 thumbnails at x 72, stacked 30 apart; the
     * local peer takes the connected geometry. With {me, A, B} and pc A, A fills the screen and B
     * sits at y 5. HashMap order decides which thumbnail comes first.
     */
    protected void updateVideoView(PeerConnectionClient pc) {

        int thumbY = 5 ;

        Iterator<String> keys = this.connectedClientTable.keySet().iterator();
        while (true) {
            boolean hasNext = keys.hasNext();

            int x = 72 ;
            // The y value is captured before thumbY is increased, so the first thumbnail gets 5
            // and the second gets 35.
            int y = thumbY ;
            int w = 25 ;
            int h = 25 ;

            // This check runs after the loop has already given the local peer the connected
            // geometry, so when it is the only entry it is moved back to the connecting geometry
            // and reported as full.
            if (!hasNext) {

               if(this.connectedClientTable.size()==1){

                   this.mLocalRenderLayout.setPosition(Constants.LOCAL_X_CONNECTING, Constants.LOCAL_Y_CONNECTING,
                           Constants.LOCAL_WIDTH_CONNECTING, Constants.LOCAL_HEIGHT_CONNECTING);
                   this.mLocalRenderer.setScalingType(this.mScalingType);
                   this.mEvents.onUpdateViews(this.mLocalRenderer,true) ;
               }
                break;
            }

            String key = keys.next();

            if (!this._myID.equals(key)) {

                PeerConnectionClient data = this.connectedClientTable.get(key);
                // Changes the pc parameter, so with a null argument the first remote key in
                // iteration order becomes the full-screen peer for the rest of the loop.
                if (pc == null) {
                    pc = data;
                }

                // The selected peer fills the screen, the others are stacked as thumbnails
                boolean isShowed=false ;
                // Identity comparison: only the exact PeerConnectionClient instance selected is
                // shown full-screen.
                if(data == pc){
                    x=0 ; y= 0; w = 100 ; h= 100 ;
                    isShowed = true ;

                }else{
                    // Only thumbnails advance the offset; the full-screen peer takes no slot in
                    // the stack.
                    thumbY += 30 ;
                }

                SurfaceViewRenderer view = data.getRenderer();
                data.getmClientLayout().setPosition(x, y, w, h);
                view.setScalingType(this.mScalingType);
                view.setMirror(false);
                // The host learns each remote renderer's role through isShowed, true only for the
                // full-screen one.
                this.mEvents.onUpdateViews(data.getRenderer(),isShowed);
                view.requestLayout();

            } else {

                this.mLocalRenderLayout.setPosition(Constants.LOCAL_X_CONNECTED, Constants.LOCAL_Y_CONNECTED,
                        Constants.LOCAL_WIDTH_CONNECTED, Constants.LOCAL_HEIGHT_CONNECTED);
                this.mLocalRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                this.mEvents.onUpdateViews(this.mLocalRenderer,false);
                // Only the local view is mirrored; remote views are set unmirrored above.
                this.mLocalRenderer.setMirror(true);
                this.mLocalRenderer.requestLayout();
            }
        }

        if (this.connectedClientTable != null) {
            // Moves the local peer's renderer to the front of its parent after every relayout.
            PeerConnectionClient data = this.connectedClientTable.get(this._myID);
            if (data != null) {
                data.getRenderer().bringToFront();
            }
        }
    }

    //Params
    private void initCameraValues() {
        // Fresh defaults on every call, so EnumerateCameraSize's size replaces the default each
        // time and the mute flag is applied before the params are snapshotted.
        mVideoParams = new VideoParams(); // default values
        if (isMutedVideo)
            mVideoParams.setVideoenabled(false);
        EnumerateCameraSize(mVideoParams);
    }

    private void initAudioParams() {
        // Default audio settings only; nothing here overrides them.
        mAudioParams = new AudioParams();
    }


    private void initPeerConnectionParams() {

    // Snapshots mVideoParams and mAudioParams as they are now, so later changes to them are not
    // seen; both must be non-null.
    mPeerConnectionParams =  new PeerConnectionClient.PeerConnectionParameters(
            mVideoParams.isVideoenabled(),
            mVideoParams.isEnabledLoopback(),
            mVideoParams.isEnabledTracing(),
            mVideoParams.getVideoWidth(),
            mVideoParams.getVideoHeight(),
            mVideoParams.getVideoFPS(),
            mVideoParams.getVideoBitrate(),
            mVideoParams.getVideoCodec(),
            mVideoParams.isHardwareEncoding(),
            mVideoParams.isFlexFEC(),
            mAudioParams.getAudioBitrate(),
            mAudioParams.getAudioCodec(),
            mAudioParams.isEnabledAudioProcessing(),
            mAudioParams.isEnabledAECDump(),
            mAudioParams.isEnabledOpenSLES(),
            mAudioParams.isEnabledBuiltInAEC(),
            mAudioParams.isEnabledBuiltInAGC(),
            mAudioParams.isEnabledBuiltInNS(),
            mAudioParams.isEnabledLevelControl(),
                    this.dataChannelParameters
    );
    }

    private void createPeerConnection(){

        // Builds the local peer: params, signalling, a local Client with id and bandwidth, a
        // capturer if video is on, then the factory, renderer, media stream, table entry, layout
        // and audio manager. Remote peers reuse this peer's stream and factory, so this must
        // finish before any remote join.
        initPeerConnectionParams();
        initSignalling();

        Client mClient = new Client(_myID);
        mClient.setmContext(this.mContext);
        mClient.setBandwidth(this.mBandWidth);


        // With video disabled no capturer is created and the field keeps whatever it held before.
        if (mPeerConnectionParams.videoCallEnabled ) {
            videoCapturer = createVideoCapturer();
        }

        PeerConnectionClient connectClient = new PeerConnectionClient(mClient,
                mLocalRenderer,videoCapturer,isMutedVideo) ;

        connectClient.createPeerConnectionFactory(this.mContext,this.mPeerConnectionParams,this);

        //Set the render from the client
        connectClient.setRenderer(mLocalRenderer);
        connectClient.setmClientLayout(this.mLocalRenderLayout);

        // The local stream is created with the shared EGL context from initRenders.
        connectClient.createLocalMediaStream(videoCapturer,mLocalRenderer,
                this.rootEglBase.getEglBaseContext());

        this.connectedClientTable.put(this._myID,connectClient); // put this connections
        // With only the local entry present, the layout gives it the connecting geometry and
        // reports it to the host as full.
        this.updateVideoView(connectClient);
        this.createAudioManager();

    }
    private void initSignalling() {
        // This object receives the socket's peer events; the token and display name go with the
        // signalling connection.
        mSocketInterface = new SignalInterface(mContext,this,this.mSioURL,_myID
        ,mWebToken,this.mDisplayName) ;
    }

    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;
        // Camera2 is used only when the device supports it and VideoParams enables it, and on that
        // path capture-to-texture must also be on, otherwise no capturer is made. Camera1 takes
        // the texture flag directly.
        if (useCamera2()) {
            if (!captureToTexture()) {
                return null;
            }
            videoCapturer = createCameraCapturer(new Camera2Enumerator(mContext));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));

        }

        if (videoCapturer == null) {
            return null;
        }

        return videoCapturer;

    }



    private void EnumerateCameraSize(VideoParams params){

        CameraEnumerator enumerator = null ;
        String[] deviceNames = {} ;
        // This enumerator choice depends only on device support, not on the Camera2 setting that
        // createVideoCapturer checks.
        if (Camera2Enumerator.isSupported(mContext)) {
            enumerator = new Camera2Enumerator(mContext);
            deviceNames = enumerator.getDeviceNames();
        }else {
            enumerator = new Camera1Enumerator();
            deviceNames = enumerator.getDeviceNames();
        }

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                List<CameraEnumerationAndroid.CaptureFormat> formats = enumerator.getSupportedFormats(deviceName);
                boolean is169Set = false ;

                // is169Set is reset for each front-facing camera, so with several front cameras
                // the last one's match overwrites earlier ones; with no match the VideoParams
                // defaults remain.
                for (int i = formats.size()-1; i >= 0; --i) {

                    double ratio = (double) formats.get(i).width / (double) formats.get(i).height;
                    boolean is169 = false;
                    // For example 1280x720 gives 1.777, within 1.7 to 1.8, and is taken; 640x480
                    // gives 1.333 and is skipped.
                    if(ratio>=1.7 && ratio<=1.8 ){
                        is169 = true;
                    }

                    //Select the first 16:9 format, scanning from the end of the list
                    if(is169 && is169Set==false) {
                        params.setVideoWidth(formats.get(i).width);
                        params.setVideoHeight(formats.get(i).height);
                        System.out.println(
                                "Selected Device Name : " + deviceName + "  " + formats.get(i).width + " X " + formats.get(i).height + "   Ratio :" + ratio + "  Format :" + formats.get(i).imageFormat + "  frameRate : " + formats.get(i).framerate);
                        is169Set = true;
                    }

                    System.out.println("Device Name : "+deviceName+"  "+formats.get(i).width+" X "+formats.get(i).height
                    +"   Ratio :"+ratio+"  Format :"+formats.get(i).imageFormat+"  frameRate : " + formats.get(i).framerate);
                }

            }
        }

    }
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        // Two passes: any front-facing camera is tried first, then any other; the first non-null
        // capturer wins, and null is returned if none can be created.
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                // No camera event handler is passed.
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    private boolean captureToTexture() {
        // Reads the texture-capture setting from the current VideoParams, so initCameraValues must
        // have run.
        return mVideoParams.isEnabledCapturetoTexture();
    }

    private boolean useCamera2() {
        // Both device support and the VideoParams setting are required.
        return Camera2Enumerator.isSupported(mContext)&&mVideoParams.isEnabledCamera2() ;
    }

    private void createAudioManager() {

        this.audioManager = AppRTCAudioManager.create(mContext);
        // Speakerphone is selected before start, matching the initial isSpeakerOn value of true.
        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        audioManager.start(
                new AppRTCAudioManager.AudioManagerEvents() {
                    @Override
                    public void onAudioDeviceChanged(
                            AppRTCAudioManager.AudioDevice selectedAudioDevice,
                            Set<AppRTCAudioManager.AudioDevice> availableAudioDevices){
                        // Device changes are only logged; no device is reselected in response.
                        onAudioManagerDevicesChanged(selectedAudioDevice,availableAudioDevices);
                    }
                });

    }

    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d("Audio", "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }

    private void callConnected(PeerConnectionClient pc) {
        // On ICE connect the peer becomes full-screen and its container, hidden since
        // CreateVideoContainer, is made visible.
        updateVideoView(pc);
        pc.getmClientLayout().setVisibility(View.VISIBLE);
    }
    private void cleanMeetingRoom(final String desc){
            System.out.println("Here in Cleaning roomm : " + desc);
        // A second call, from EndMeeting or a socket disconnect, returns at once until
        // StartMeeting resets the flag.
        if(this.isExiting) return ;

        this.isExiting=true ;
        // The disconnect is sent before any peer is closed.
        this.mSocketInterface.sendMSG("disconnect","");
        try {
            Iterator<Map.Entry<String, PeerConnectionClient>> itr = connectedClientTable.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, PeerConnectionClient> entry = itr.next();
                PeerConnectionClient pc = entry.getValue();
                if (pc != null) {
                    // The entry is removed through the iterator before closing, so the size passed
                    // to close and the relayout below see only the peers that remain.
                    itr.remove();
                    // The local peer is closed with close(remaining count); remote peers use
                    // closePeerConnection.
                    if (pc.isMyPeer()) {
                        pc.close(connectedClientTable.size());
                    } else {
                        pc.closePeerConnection(pc);
                    }
                    this.mParentLayout.removeView(pc.getmClientLayout());
                    pc.getRenderer().release();
                    this.updateVideoView(null);

                    System.out.println("Cleaning ...");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        System.out.println("Cleaning : peer closed ...");

        if(this.audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }
        System.out.println("Cleaning : audio closed ...");

        // Fires once per meeting because of the isExiting guard.
        mEvents.onMeetingDisconneted(desc);

    }

    private void onConnectedToRoomInternal(final String toClientID,final String displyName, final SignalingParameters params
    ,boolean isScreenClient) {


        // Counts all entries. With the local peer plus 4 remote entries the table holds 5, so a
        // further join or offer is refused with a toast and no peer is made.
        if(this.connectedClientTable.size() >= this.MAXIMUM_MEMEBRS){
            Toast.makeText(mContext,"Maximum Members reached ...",Toast.LENGTH_LONG).show();
            return ;
        }

        Client mClient = new Client(toClientID);
        mClient.setmContext(this.mContext);
        mClient.setDisplyName(displyName);

        // Remote clients share the local stream and factory of our own peer
        final PeerConnectionClient pcMain = this.connectedClientTable.get(this._myID);
        mClient.setmLocalStream(pcMain.getClient().getmLocalStream());
        mClient.setFactory(pcMain.getClient().getFactory());
        mClient.setBandwidth(pcMain.getClient().getBandwidth());
        mClient.setContentSharing(isScreenClient);

        mClient.setSignallingParams(params);


        PeerConnectionClient connectClient = new PeerConnectionClient(mClient);
        connectClient.createPeerConnectionFactory(this.mContext,this.mPeerConnectionParams,this);
        // Stored before its container and connection are created, so later events from this id can
        // find it.
        connectedClientTable.put(mClient.getId(),connectClient);

        allConnectedClients = connectedClientTable;


        SurfaceViewRenderer remoteRenderer = this.CreateVideoContainer(connectClient);

        // Each remote connection gets the shared EGL context, the local renderer, its own renderer
        // and the shared capturer.
        connectClient.createPeerConnection(this.rootEglBase.getEglBaseContext(),mClient,
                this.mLocalRenderer,remoteRenderer,this.videoCapturer,mClient.getSignallingParams());

        // The initiator sends an offer. Otherwise an offer carried in the params is applied and
        // answered, and any candidates carried with the params are added.
        if (mClient.getSignallingParams().initiator) {
            connectClient.createOffer(mClient);
            mLoggerInterface.onLog("Inteface createOffer");
        } else {
            if (mClient.getSignallingParams().offerSdp != null) {
                connectClient.setRemoteDescription(mClient.getSignallingParams().offerSdp,mClient);
                mLoggerInterface.onLog("Inteface  createAnswer");
                connectClient.createAnswer(mClient);

            }
            if (mClient.getSignallingParams().iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : mClient.getSignallingParams().iceCandidates) {
                    connectClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }

    }

    public void onRemoteDescription(final SessionDescription sdp,
                                     final OfferAnswerJson json) {
        mLoggerInterface.onLog("Intefaceon RemoteDescription");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Events from a sender with no peer in the table are dropped. Only the
                // non-initiating side answers; an initiator just applies the answer.
                final PeerConnectionClient pc = TSTInterface.this.connectedClientTable.get(json.getFrom());
                if (pc == null ) {
                    return;
                }
                pc.setRemoteDescription(sdp,pc.getClient());
                if (pc.getClient().getSignallingParams().initiator == false) {
                    mLoggerInterface.onLog("Intefaceon createAnswer");
                    pc.createAnswer(pc.getClient());
                }
            }
        });
    }

    public void onRemoteIceCandidate(final CandidateJson candiJson  ) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A candidate that arrives before its sender's peer is in the table is dropped,
                // not queued.
                final PeerConnectionClient pc = TSTInterface.this.connectedClientTable.get(candiJson.getFrom());
                if (pc == null) {
                    return;
                }
               pc.addRemoteIceCandidate(candiJson.getData().getICECandidate());

            }
        });
    }


    /**
     * Socket Event handler
     */

    /**
     * Joined the Meeting
     */

    @Override
    public void onJoined(final JoinedJson joinedJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ismyroom becomes the initiator flag, so that side sends the offer; no SDP or
                // candidates are carried yet.
                SignalingParameters mParam = new SignalingParameters(SignalInterface.
                        getIceServers(iceTurnServer),joinedJson.ismyroom(),null,
                        null,null,null,null) ;

                onConnectedToRoomInternal(joinedJson.getId(),joinedJson.getDisplayname(),mParam,false);
            }
        });
    }


    @Override
    public void onOffer(final OfferAnswerJson offerJson) {
        mLoggerInterface.onLog("Inteface  onOffer");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //getSessionDescription
                SessionDescription sDescription = new SessionDescription(offerJson.getmData().getType(),
                        offerJson.getmData().getSdp());
                // Marked non-initiator with the received offer, so onConnectedToRoomInternal
                // applies it and creates an answer.
                SignalingParameters mParam = new SignalingParameters(SignalInterface.
                        getIceServers(iceTurnServer),false,null,
                        null,null,sDescription,null) ;
                onConnectedToRoomInternal(offerJson.getFrom(),offerJson.getDisplayname(),mParam,false);
            }

        });
    }


    @Override
    public void onAnswer(final OfferAnswerJson answerJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoggerInterface.onLog("Inteface Signalling onAnswer 1");
                // onRemoteDescription posts to the UI thread again, so this runs in a second
                // UI-thread step.
                SessionDescription sDescription = new SessionDescription(answerJson.getmData().getType(), answerJson.getmData().getSdp());
                onRemoteDescription(sDescription,answerJson);
            }
        });
    }


    @Override
    public void onCandidate(final CandidateJson candidateJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TSTInterface.this.onRemoteIceCandidate(candidateJson);
            }
        });
    }

    @Override
    public void onAbsent(final String clientID ) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving peers are released, removed from the parent, dropped from the table and
                // closed; the relayout then picks the first remaining remote peer as full-screen.
                final PeerConnectionClient pc = TSTInterface.this.connectedClientTable.get(clientID);
                if (pc == null ) {
                    return;
                }

                pc.getRenderer().release();
                TSTInterface.this.mParentLayout.removeView(pc.getmClientLayout());
                TSTInterface.this.connectedClientTable.remove(clientID);
                pc.closePeerConnection(pc);
                updateVideoView(null);

            }
        });
    }

    @Override
    public void onSocketDisconnected(Object... arg0){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shares the EndMeeting cleanup path, so the isExiting guard covers both.
                TSTInterface.this.cleanMeetingRoom("Socket disoonnected");
            }
        });
    }

    @Override
    public void onAttendance(String attendanceJson){
        //ignore the call
    }
    @Override
    public void onContentOffer(final OfferAnswerJson json ){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //getSessionDescription
                SessionDescription sDescription = new SessionDescription(json.getmData().getType(),
                        json.getmData().getSdp());
                SignalingParameters mParam = new SignalingParameters(SignalInterface.
                        getIceServers(iceTurnServer),false,null,
                        null,null,sDescription,null) ;
                // The suffixed id lets a sender's screen share exist next to its camera peer;
                // isScreenClient true makes its answer go out as screenanswer.
                String  mClientId = json.getFrom()+TSTInterface.this.CONTENT_CONSTANT_ID;

                onConnectedToRoomInternal(mClientId,json.getDisplayname(),mParam,true);
            }

        });
    }

    @Override
    public void onStopShare(final CandidateJson json){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    // The same suffixed key as onContentOffer, so only the share peer is removed
                    // and the sender's camera peer stays.
                    String mClientId = json.getFrom() + TSTInterface.this.CONTENT_CONSTANT_ID;

                final PeerConnectionClient pc = TSTInterface.this.connectedClientTable.get(mClientId);
                if (pc == null ) {
                    return;
                }

                pc.getRenderer().release();
                TSTInterface.this.mParentLayout.removeView(pc.getmClientLayout());
                TSTInterface.this.connectedClientTable.remove(mClientId);
                pc.closePeerConnection(pc);
                updateVideoView(null);

            }
        });

    }

    @Override
    public void onChat(com.jalronex.webrtc.json.Chat chatData){

        final String fromId = chatData.getFrom() ;
        final String chatText = chatData.getChat() ;
        String dName = "";

        // The name lookup runs on the calling thread before posting. A sender not in the table
        // gets an empty name and is not cached, so the next chat from it tries again.
        if(this.mChatNameTable.containsKey(fromId) == false){
            PeerConnectionClient pc = this.connectedClientTable.get(fromId);
            if(pc != null){
                dName = pc.getClient().getDisplyName();
                this.mChatNameTable.put(fromId,dName) ;
            }

        }else{
            dName = this.mChatNameTable.get(fromId) ;
        }

        final String dispName = dName ;
            mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // Chats are dropped when no host listener has been set.
            if(mEvents != null){
                Chat chat = new Chat();
                chat.setChat(chatText);
                chat.setName(dispName);
                mEvents.onMessage(chat);
            }
            }


        });
    }

    /**
    *   Local PeerConnection Events
     */
    /**
     * Local Description Created
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp, final Client mClient) {
        mLoggerInterface.onLog("Inteface  onLocalDescription");
        System.out.println("Local Description : "+mClient.getId());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OfferAnswerJson jsonData = new OfferAnswerJson();
                jsonData.getmData().setSdp(sdp.description);
                // The SDP type is written as the lower-case string that the signalling message
                // carries.
                if(sdp.type == SessionDescription.Type.ANSWER) {
                    jsonData.getmData().setType("answer");
                }else if (sdp.type == SessionDescription.Type.OFFER){
                    jsonData.getmData().setType("offer");
                }

                jsonData.setDisplayname(mDisplayName);
                jsonData.setFrom(_myID);
                jsonData.setTo(mClient.getId());
                String msgJson = mGson.toJson(jsonData);
                // An initiating camera peer sends "offer", a screen-share peer "screenanswer",
                // anything else "answer".
                if(mClient.getSignallingParams().initiator && mClient.isContentSharing() == false) {
                    mSocketInterface.sendMSG("offer", msgJson);
                    mLoggerInterface.onLog("Inteface  send the offer");
                }
                else if(mClient.isContentSharing()){
                    // Strips the suffix so the message reaches the real sender: "abc-content"
                    // becomes "abc".
                    jsonData.setTo(mClient.getId().replace(CONTENT_CONSTANT_ID,""));
                    String msgJson1 = mGson.toJson(jsonData);
                    mSocketInterface.sendMSG("screenanswer", msgJson1);
                    mLoggerInterface.onLog("Inteface  send the answer");
                }
                else{
                    mSocketInterface.sendMSG("answer", msgJson);
                    mLoggerInterface.onLog("Inteface  send the answer");
                }

                // The peer is looked up by the client's own id, suffix included. A bitrate cap is
                // applied only when one is set, meaning greater than zero.
                final PeerConnectionClient pc = TSTInterface.this.connectedClientTable.get(mClient.getId());
                if ( mPeerConnectionParams.videoMaxBitrate > 0 ) {
                   pc.setVideoMaxBitrate(mPeerConnectionParams.videoMaxBitrate);
                }
            }

        });
    }


    @Override
    public void onIceCandidate(final IceCandidate candidate, final Client mClient) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    CandidateJson jsonData = new CandidateJson();
                    jsonData.getData().setICECandidate(candidate);
                    jsonData.setFrom(_myID);
                    jsonData.setTo(mClient.getId());
                    String msgJson = mGson.toJson(jsonData);
                    // Camera peers send "ice"; screen-share peers send "screenice" addressed to
                    // the id with the suffix removed.
                    if(mClient.isContentSharing() == false) {
                        mSocketInterface.sendMSG("ice", msgJson);
                    }else{
                        jsonData.setTo(mClient.getId().replace(CONTENT_CONSTANT_ID,""));
                        String msgJson1 = mGson.toJson(jsonData);
                        mSocketInterface.sendMSG("screenice", msgJson1);
                    }

            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates,Client mClient) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Ice candidates remoced");
                // The candidates go out as a JSON array string next to the room id; the event name
                // and keys come from string resources.
                JSONArray candidatesJson = new JSONArray();
                for (IceCandidate candidate : candidates) {
                    candidatesJson.put(SignalInterface.toJsonCandidate(candidate));
                }
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put(mContext.getString(R.string.SIO_PARAM_ROOM), mRoomID);
                    parameter.put(mContext.getString(R.string.SIO_PARAM_CANDIDATE), candidatesJson.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                mSocketInterface.sendMSG(mContext.getString(R.string.SIO_EMIT_REMOVE_CANDIDATE),
                        parameter.toString());
            }
        });
    }

    @Override
    public void onIceConnected(PeerConnectionClient pc) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the first connected peer; nothing in this class resets it.
                isIceConnected = true;
                callConnected(pc);
            }
        });
    }

    @Override
    public void onIceDisconnected(PeerConnectionClient pc) {
        // ICE disconnects are not handled here; peers leave only through onAbsent, onStopShare or
        // meeting cleanup.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPeerConnectionClosed(PeerConnectionClient pc) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionError(final String description) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


/**
 * Host callbacks: onUpdateViews on each renderer placement, with isfull true for the full-screen
 * renderer or the lone local one; onMeetingDisconneted once per meeting with its reason; onMessage
 * with chat text and the resolved sender name.
 */
public interface OnMeetingEvents {
    void onUpdateViews(SurfaceViewRenderer render,boolean isfull);
    void onMeetingDisconneted(String desc);
    void onMessage(Chat chat);



}
























}
