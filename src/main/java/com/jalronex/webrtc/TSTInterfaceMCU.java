/*
 * Runs an Android WebRTC meeting against an MCU signalling server. The varargs constructor checks
 * its arguments and stores the views. ShowPreview and StopPreview run a standalone camera preview,
 * and StartMeeting builds the local peer client and opens the socket. After the socket connects
 * and authentication succeeds, one remote peer is created under a random key and sends an offer.
 * SDP and ICE then travel through the socket as JSON. All clients are held in
 * connectedClientTable, with the local one under _myID; updateVideoView lays their views out from
 * that table. cleanMeetingRoom tears everything down once per meeting, and most callbacks re-post
 * their work to the activity's UI thread.
 */
package com.jalronex.webrtc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.jalronex.webrtc.json.CandidateJson;
import com.jalronex.webrtc.json.Client;
import com.jalronex.webrtc.json.JoinedJson;
import com.jalronex.webrtc.json.OfferAnswerJson;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.SignalingParameters;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.signal.SignalInterface;
import com.jalronex.webrtc.signal.SignalInterfaceMCU;
import com.jalronex.webrtc.utils.AppRTCAudioManager;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.PeerConnectionClient;
import com.jalronex.webrtc.utils.PercentFrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Receives both the socket signalling events and the peer-connection events, so one instance links
 * signalling to media; handlers that touch views or the client table post to mActivity's UI
 * thread.
 */
public class TSTInterfaceMCU implements SignalInterfaceMCU.OnMCUEvents,PeerConnectionClient.PeerConnectionEvents{


    /**
     * Local camera view; it is initialised against rootEglBase in initRenders or ShowPreview and
     * is also registered as the local client's renderer in createPeerConnection.
     */
    protected SurfaceViewRenderer mLocalRenderer					=	null;
    protected PercentFrameLayout mLocalRenderLayout					=	null;

    /**
     * This renderer and the layout below it serve as templates: CreateVideoContainer copies their
     * layout params into each new remote view it builds.
     */
    protected SurfaceViewRenderer mRemoteRendererVideo				=	null;
    protected PercentFrameLayout mRemoteRenderLayout				=	null;

    protected SurfaceViewRenderer mRemoteRendererVideo2				=	null;
    protected PercentFrameLayout mRemoteRenderLayout2				=	null;

    protected SurfaceViewRenderer mRemoteRendererVideo3				=	null;
    protected PercentFrameLayout mRemoteRenderLayout3				=	null;

    /**
     * Passed to SignalInterfaceMCU in initSignalling, so it must be set by the constructor before
     * StartMeeting is called.
     */
    protected String mSioURL 										=	"";
    protected String mDisplayName									=	"";
    protected String mRoomID 										=	"";
    /**
     * Defaults to 512 until StartMeeting overwrites it; the local Client gets this value, and
     * every remote Client copies it from the local one.
     */
    protected int mBandWidth										=	512;
    protected String mWebToken										=	"";

    /**
     * Set in StartMeeting; updateVideoView and onPeerConnectionClosed call it without a null
     * check, so a meeting must be started before either runs.
     */
    protected OnMeetingEvents mEvents								=	null;

    protected boolean isIceConnected = false;
    protected Context mContext 										=	null;
    protected Activity mActivity									=	null;
    private RelativeLayout mParentLayout									=	null;

    /**
     * Read from values[7]; it decides the authorization check in the constructor and is handed to
     * every Client through setMCU.
     */
    private boolean isMCU											= 	false;
    /**
     * When true, createPeerConnection skips building a local media stream, so remote peers receive
     * whatever stream the local Client holds.
     */
    private boolean isMutedVideo									= 	false;

    /**
     * Optional server from values[8]; onAuthSuccess passes it to SignalInterface.getIceServers
     * when it builds the remote peer's signalling parameters.
     */
    private PeerConnection.IceServer iceTurnServer									=   null;
    /**
     * Client used only for the standalone preview; it is never put in connectedClientTable, so
     * Pause, Resume and cleanMeetingRoom do not reach it.
     */
    PeerConnectionClient previewPC  = null;
    protected boolean activityRunning 								= 	false;
    /**
     * Starts true to match createAudioManager, which selects the speakerphone first.
     */
    boolean isSpeakerOn												=	true;
    private boolean micEnabled										= 	true;
    /**
     * Shared EGL context; the local renderer and every remote renderer are initialised against it,
     * and ShowPreview and initRenders each create a fresh one.
     */
    private EglBase rootEglBase										=	null;
    protected RendererCommon.ScalingType mScalingType							=	null;
    /**
     * Local view position once a remote peer is present; when values[9] or values[10] is null, the
     * constructor uses the connected defaults from Constants.
     */
    private int MCU_PREVIEW_XPOS									= 0;
    private int MCU_PREVIEW_YPOS									= 0;

    // Initialize Modules

    protected VideoParams mVideoParams								= null;
    /**
     * Both parameter objects are rebuilt on each preview or join; initPeerConnectionParams reads
     * them, so they must be created before it runs.
     */
    protected AudioParams mAudioParams								= null;

    private PeerConnectionClient.DataChannelParameters dataChannelParameters				= null;
    /**
     * Created in createPeerConnection only when video calls are enabled; the same capturer is also
     * passed to each remote peer's createPeerConnection.
     */
    private VideoCapturer videoCapturer								= null;
    private PeerConnectionClient.PeerConnectionParameters mPeerConnectionParams			= null;

    /**
     * Created by initSignalling during StartMeeting; informEndMeeting and cleanMeetingRoom send
     * through it, so they expect a meeting to have been started.
     */
    private SignalInterfaceMCU mSocketInterface						=	null;
    /**
     * Key of the local client in connectedClientTable; updateVideoView compares table keys against
     * it to tell the local view from remote ones.
     */
    private String _myID 											= 	"";
    private AppRTCAudioManager audioManager = null;
    /**
     * Set by the first cleanMeetingRoom call and cleared again by StartMeeting.
     */
    private boolean isExiting = false;

    // Initialize peer connections
    int i														=	0;
    /**
     * Cap on table entries, including the local client; onConnectedToRoomInternal refuses a new
     * peer once the size reaches 5, which allows the local client plus four remotes.
     */
    private int MAXIMUM_MEMEBRS										=	5;
    /**
     * Key of the single remote peer toward the MCU, chosen in onAuthSuccess; onOffer and onAnswer
     * route descriptions to this key.
     */
    private String VIDEO_PEER_KEY									=	"";
    private String APPSHARE_PEER_KEY								=	"";
    /**
     * Call ids collected from join and leave events; informEndMeeting sends them under "callids".
     */
    private List<String> mParticipantList							=	new LinkedList<String>();
    private Gson mGson												=	new Gson();
    /**
     * Maps peer ids to clients, with the local client under _myID. Because a HashMap's iteration
     * order is not insertion order, the remote that updateVideoView meets first is not necessarily
     * the earliest one added.
     */
    private Map<String,PeerConnectionClient> connectedClientTable	=	new HashMap<String,PeerConnectionClient>();

    /**
     * onUpdateViews reports each renderer and whether it holds the main screen;
     * onMeetingDisconneted fires once the table is empty after a peer connection closes.
     */
    public interface OnMeetingEvents{
        void onUpdateViews(SurfaceViewRenderer mRenderer , boolean isMainScreen);
        void onMeetingDisconneted(String message);
    }

    /**
     * Sets only the context; every other field keeps its default value.
     */
    public TSTInterfaceMCU(Context context) {
        this.mContext = context;
    }

    /**
     * Positional arguments: 0 Context (must be an Activity), 1 socket URL, 2 local renderer, 3
     * local layout, 4 remote renderer, 5 remote layout, 6 parent RelativeLayout, 7 isMCU, 8
     * IceServer, 9 and 10 preview x and y, 11 muted video. Once values[0] is non-null, indexes up
     * to 7 are read at once, and up to 11 when the earlier values are present, so the array must
     * be that long.
     */
    public TSTInterfaceMCU(Object... values) {

        if(values[0] != null)
        {
            mContext 		= (Context) values[0];

            if(values[7] != null)
                isMCU = (boolean) values[7];
            else isMCU 	= false;

            // The authorization check runs before any other argument is read; on failure only a
            // toast is shown and every other field keeps its default.
            if(Constants.isAuthorizedApplication(mContext,isMCU))
            {

                // Each required value is checked in order, and the first null one shows a toast
                // and stops the chain; fields assigned before it stay set, and later ones stay
                // null.
                if(values[1] != null)
                {
                    mSioURL 				= (String) values[1];
                    if(values[2] != null)
                    {
                        mLocalRenderer 				= (SurfaceViewRenderer) values[2];
                        if(values[3] != null)
                        {
                            mLocalRenderLayout			= (PercentFrameLayout) values[3];
                            if(values[4] != null)
                            {
                                mRemoteRendererVideo 		= (SurfaceViewRenderer) values[4];
                                if(values[5] != null)
                                {
                                    mRemoteRenderLayout			= (PercentFrameLayout) values[5];
                                    if(values[6] != null)
                                    {
                                        mParentLayout = 	(RelativeLayout) values[6];

                                        // Indexes 8 to 11 are optional: a null IceServer stays
                                        // null, and the preview position and muted flag fall back
                                        // to defaults.
                                        if(values[8] != null)
                                            iceTurnServer = 	(PeerConnection.IceServer) values[8];

                                        if(values[9] != null)
                                            MCU_PREVIEW_XPOS	=	(int)values[9];
                                        else
                                            MCU_PREVIEW_XPOS	=	Constants.LOCAL_X_CONNECTED;

                                        if(values[10] != null)
                                            MCU_PREVIEW_YPOS	=	(int)values[10];
                                        else MCU_PREVIEW_YPOS	=	Constants.LOCAL_Y_CONNECTED;

                                        if(values[11] != null)
                                            isMutedVideo = (boolean) values[11];
                                        else isMutedVideo 	= false;

                                        // This cast requires the context to be an Activity; every
                                        // runOnUiThread call in this class goes through mActivity.
                                        mActivity						= 	(Activity) mContext;
                                        mScalingType	=	RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                                    }
                                    else
                                    {
                                        toast("Local renderer layout Should not be null");
                                    }
                                }
                                else
                                {
                                    toast("Local renderer layout Should not be null");
                                }
                            }
                            else
                            {
                                toast("Remote renderer Should not be null");
                            }

                        }
                        else
                        {
                            toast("Local renderer layout Should not be null");
                        }
                    }
                    else
                    {
                        toast("Local renderer Should not be null");
                    }
                }
                else
                {
                    toast("Socket IO URL Should not be null");
                }
            }

            else
            {
                toast("App authentication failure !");
            }
        }
    }
    protected void toast(String mesage){
        Toast.makeText(mContext,mesage,Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a standalone preview: new camera and audio parameters, a fresh EGL context, and a
     * separate previewPC capturing at the chosen camera size and 30 fps. The parameters must exist
     * before previewPC's factory is created.
     */
    public void ShowPreview(Context con, SurfaceViewRenderer localRenderer , PercentFrameLayout localRenderLayout, int mXPos, int mYPos, int mWidth){
        initCameraValues();
        initAudioParams();
        initPeerConnectionParams();
        mLocalRenderer = localRenderer;
        mScalingType	=	RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        rootEglBase = EglBase.create();
        mLocalRenderer.init(rootEglBase.getEglBaseContext(), null);
        mLocalRenderer.setZOrderMediaOverlay(true);
        mLocalRenderer.setEnableHardwareScaler(true);
        VideoCapturer mCapturer = createVideoCapturer();
        previewPC = new PeerConnectionClient(mCapturer,mVideoParams.getVideoWidth(),mVideoParams.getVideoHeight(),30);
        previewPC.createPeerConnectionFactory(mContext,mPeerConnectionParams, this);
        previewPC.showPreview(con,mLocalRenderer,rootEglBase.getEglBaseContext());
        // mWidth is passed as both width and height, so the preview box has the same percentage
        // for both sides.
        localRenderLayout.setPosition(mXPos, mYPos, mWidth, mWidth);
        mLocalRenderer.setScalingType(mScalingType);

    }
    // The renderer stays set, so a meeting can start on it afterwards
    public void StopPreview(){
        // The renderer is released first, then preview capture is stopped, then the EGL context is
        // released; nulling rootEglBase stops Destroy from releasing it a second time.
        if(mLocalRenderer!=null){
            mLocalRenderer.release();
        }
        if(previewPC != null)
            previewPC.stopPreview();
        if(rootEglBase != null){
            rootEglBase.release();
            rootEglBase = null;
        }
    }

    /**
     * Stores the meeting settings and clears isExiting so cleanup can run again for this meeting,
     * then joins. The renderers, layouts and URL must already be set by the varargs constructor.
     */
    public void StartMeeting(OnMeetingEvents events, String mName, String roomID , int bandWidth, String clientId,String token){
        mEvents = events;
        mDisplayName 	= mName;
        mRoomID		=	roomID;
        mBandWidth	=	bandWidth;
        this.mWebToken	=	token;
        _myID		=	clientId;
        isExiting = false;
        joinMeeting();
    }


    /**
     * Releases only the shared EGL context; peer connections and audio routing are closed through
     * ExitMeeting or EndMeeting.
     */
    public void Destroy(){
        if(rootEglBase != null)
            rootEglBase.release();


    }

    /**
     * Stops the video source of every client in the table, the local one included; the preview
     * client is not in the table and is not stopped here.
     */
    public void Pause(){
        activityRunning = false;
        for (String mKey : connectedClientTable.keySet()) {
            PeerConnectionClient pc = connectedClientTable.get(mKey);
            if (pc != null) {
                pc.stopVideoSource();
            }
        }

    }
    public void Resume(){
        activityRunning = true;
        for (String mKey : connectedClientTable.keySet()) {
            PeerConnectionClient pc = connectedClientTable.get(mKey);
            if (pc != null) {
                pc.startVideoSource();
            }
        }
    }
    /**
     * Tears down without sending removecalls; EndMeeting sends removecalls first and then runs the
     * same cleanup.
     */
    public void ExitMeeting(){
        cleanMeetingRoom("Meeting exit by user");
    }


    /**
     * Copies the ids in list order; an empty list gives an empty array.
     */
    private JSONArray getJSONArray(List<String> members){

        JSONArray jsonArray = new JSONArray();
        for(int i=0; i < members.size(); i++){
            jsonArray.put(members.get(i));
        }
        return jsonArray;
    }
    /**
     * Sends removecalls only when at least one call id is known; with ids "a" and "b" the payload
     * is {"callids":["a","b"]}.
     */
    private void informEndMeeting() {

        if(mParticipantList.size() > 0) {
            JSONObject message = new JSONObject();
            try {
                message.put("callids",getJSONArray(mParticipantList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSocketInterface.sendMSG("removecalls", message.toString());
        }


    }
    /**
     * removecalls is sent before cleanMeetingRoom, which then sends endcall and closes every peer.
     */
    public void EndMeeting(){
        informEndMeeting();
        cleanMeetingRoom("Meeting End by user");
    }
    /**
     * Looks up the local client by _myID, so this works only after StartMeeting has registered
     * that client.
     */
    public void ToggleCamera(){
        PeerConnectionClient mPeer= connectedClientTable.get(_myID);
        //just switch the camera
        mPeer.switchCamera();
    }

    /**
     * Flips between earpiece and speakerphone and returns the new state, where true means
     * speakerphone. audioManager exists only between createPeerConnection and cleanMeetingRoom.
     */
    public boolean changeSpeakerPhone(){
        if(isSpeakerOn){
            isSpeakerOn = false;
            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }else{
            isSpeakerOn = true;
            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        }

        return isSpeakerOn;
    }

    /**
     * Flips the flag first and then applies it to the local client, so the first call after
     * joining mutes the mic and returns false.
     */
    public boolean MuteMic(){
        PeerConnectionClient mPeer = connectedClientTable.get(_myID);
        micEnabled = !micEnabled;
        mPeer.setAudioEnabled(micEnabled);
        return micEnabled;
    }
    /**
     * Camera size and audio parameters come first, then initRenders creates the EGL context, and
     * createPeerConnection uses both the parameters and that context.
     */
    protected void joinMeeting(){
        initCameraValues();
        initAudioParams();
        initRenders();
        createPeerConnection();

    }
    /**
     * Builds a hidden remote view: a layout cloned from the remote template, added to the parent
     * layout, and a renderer initialised on rootEglBase. Both are attached to the client so
     * updateVideoView and onPeerConnectionClosed can find them later.
     */
    private SurfaceViewRenderer CreateVideoContainer(PeerConnectionClient mClient)
    {
        PercentFrameLayout percentFrameLayout = new PercentFrameLayout(mActivity);
        percentFrameLayout.setLayoutParams(mRemoteRenderLayout.getLayoutParams());

        SurfaceViewRenderer surfaceViewRenderer = new SurfaceViewRenderer(mActivity);
        percentFrameLayout.addView(surfaceViewRenderer);
        surfaceViewRenderer.setLayoutParams(mRemoteRendererVideo.getLayoutParams());
        // The container stays hidden until callConnected makes it visible after ICE connects.
        percentFrameLayout.setVisibility(LinearLayout.INVISIBLE);
        mParentLayout.addView(percentFrameLayout);
        surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
        surfaceViewRenderer.setEnableHardwareScaler(true);
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        mClient.setRenderer(surfaceViewRenderer);
        mClient.setmClientLayout(percentFrameLayout);
        return surfaceViewRenderer;
    }

    /**
     * Creates a fresh EGL context for the meeting; on a first join the table is still empty, so
     * the updateVideoView call changes nothing.
     */
    protected void initRenders() {

        rootEglBase = EglBase.create();
        mLocalRenderer.init(rootEglBase.getEglBaseContext(), null);
        mLocalRenderer.setZOrderMediaOverlay(true);
        mLocalRenderer.setEnableHardwareScaler(true);

        updateVideoView(null);
    }

    /**
     * Lays out every client in the table. The local view goes to the preview position, mirrored.
     * The main remote fills 100 by 100, and other remotes get 25 by 25 boxes at x 72, stacked down
     * from y 5 in steps of 30: three small remotes sit at y 5, 35 and 65.
     */
    protected void updateVideoView(PeerConnectionClient peerClient) {

        PeerConnectionClient refClient = null;
        int posY = 5;
        for (String mKey : connectedClientTable.keySet()) {
            boolean isMainScreen = false;
            float mWidth = 0;
            float mHeight = 0;
            int posX = 0;
            int rowY = 0;
            //handling local renderer

            if(_myID.equals(mKey))
            {
                // this is local , so show into small viewport
                mLocalRenderLayout.setPosition(MCU_PREVIEW_XPOS,MCU_PREVIEW_YPOS,
                        Constants.LOCAL_WIDTH_CONNECTED,Constants.LOCAL_HEIGHT_CONNECTED);
                mLocalRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                mEvents.onUpdateViews(mLocalRenderer,false);
                mLocalRenderer.setMirror(true);
                mLocalRenderer.requestLayout();
            }

            else
            {
                PeerConnectionClient remoteClient = connectedClientTable.get(mKey);
                // the first remote client becomes the main screen when none is given
                if(refClient == null)
                    refClient = (peerClient == null) ? remoteClient : peerClient;
                if(remoteClient == refClient)
                {
                    //this is remote , so show into big viewport
                    isMainScreen = true;
                    mWidth = 100;
                    mHeight = 100;
                    posX = 0;
                    rowY = 0;
                }
                else
                {
                    // other remote clients are stacked into small viewports
                    isMainScreen = false;
                    mWidth = 25;
                    mHeight = 25;
                    posX = 72;
                    rowY = posY;
                    // Each small box pushes the next one 30 percent lower.
                    posY = posY + 30;
                }
                SurfaceViewRenderer mRenderer		=	remoteClient.getRenderer();
                remoteClient.getmClientLayout().setPosition(posX,rowY,(int) mWidth,(int) mHeight);
                mRenderer.setScalingType(mScalingType);
                mRenderer.setMirror(false);
                mEvents.onUpdateViews(remoteClient.getRenderer(),isMainScreen);
                mRenderer.requestLayout();
            }

        }
        // A single entry means only the local client is present, so the local view takes the
        // connecting layout and is reported as the main screen.
        if(connectedClientTable.size() == 1)
        {
            mLocalRenderLayout.setPosition(Constants.LOCAL_X_CONNECTING,Constants.LOCAL_Y_CONNECTING,
                    Constants.LOCAL_WIDTH_CONNECTING,Constants.LOCAL_HEIGHT_CONNECTING);
            mLocalRenderer.setScalingType(mScalingType);
            mEvents.onUpdateViews(mLocalRenderer,true);
        }

    }

    /**
     * A new VideoParams object takes its width and height from EnumerateCameraSize, which leaves
     * the defaults when no camera format matches.
     */
    private void initCameraValues()
    {
        mVideoParams	=	new VideoParams();
        EnumerateCameraSize(mVideoParams);
    }
    private void initAudioParams()
    {
        mAudioParams	=	new AudioParams();
    }
    /**
     * Snapshots the current video and audio settings into one object; dataChannelParameters is
     * passed through as it stands.
     */
    private void initPeerConnectionParams()
    {
        mPeerConnectionParams = new PeerConnectionClient.PeerConnectionParameters(mVideoParams.isVideoenabled(), mVideoParams.isEnabledLoopback(), mVideoParams.isEnabledTracing(), mVideoParams.getVideoWidth(),
                mVideoParams.getVideoHeight(),mVideoParams.getVideoFPS(), mVideoParams.getVideoBitrate(), mVideoParams.getVideoCodec(), mVideoParams.isHardwareEncoding(), mVideoParams.isFlexFEC(),
                mAudioParams.getAudioBitrate(), mAudioParams.getAudioCodec(), mAudioParams.isEnabledAudioProcessing(), mAudioParams.isEnabledAECDump(), mAudioParams.isEnabledOpenSLES(),
                mAudioParams.isEnabledBuiltInAEC(), mAudioParams.isEnabledBuiltInAGC(), mAudioParams.isEnabledBuiltInNS(), mAudioParams.isEnabledLevelControl(),
                dataChannelParameters);
    }
    /**
     * Starts signalling first, then builds the local Client with bandwidth and MCU mode, a
     * capturer when video is on, and the local PeerConnectionClient with its factory. The local
     * client is registered under _myID and laid out, and the audio manager starts last.
     */
    private void createPeerConnection()
    {
        initPeerConnectionParams();
        //initialize signalling server
        initSignalling();

        //create client peer
        Client mPeer = new Client(_myID);

        mPeer.setmContext(mContext);
        // set the bandwidth
        mPeer.setBandwidth(mBandWidth);

        // set MCU mode
        mPeer.setMCU(isMCU);

        if(mPeerConnectionParams.videoCallEnabled)
            videoCapturer = createVideoCapturer();

        PeerConnectionClient peerClient = new PeerConnectionClient(mPeer,mLocalRenderer,videoCapturer,isMutedVideo);

        //initialize peer connection
        peerClient.createPeerConnectionFactory(mContext,mPeerConnectionParams, this);
        //set local renderer
        peerClient.setRenderer(mLocalRenderer);
        peerClient.setmClientLayout(mLocalRenderLayout);

        // Without a local stream, the remote peers created later copy a null stream from this
        // client.
        if(!isMutedVideo)
        peerClient.createLocalMediaStream(videoCapturer,mLocalRenderer,rootEglBase.getEglBaseContext());
        connectedClientTable.put(_myID, peerClient);
        updateVideoView(peerClient);


        createAudioManager();

    }

    private void initSignalling(){
        mSocketInterface = new SignalInterfaceMCU(mContext,this,mSioURL,mWebToken,mDisplayName);
    }

    /**
     * Uses Camera2 when the device supports it and VideoParams enables it, but returns null in
     * that case unless capture-to-texture is enabled. Otherwise it uses Camera1 with the texture
     * flag. The result is null when no camera yields a capturer.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer;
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
    /**
     * For each front camera, scans the formats from last to first and keeps the first one whose
     * width/height ratio lies in 1.7 to 1.8: 1280x720 gives 1.777 and is chosen, while 640x480
     * gives 1.333 and is skipped. isApt resets for each camera, so a later front camera's match
     * overwrites an earlier one. Every format is logged.
     */
    private void EnumerateCameraSize(VideoParams mVideo){
        CameraEnumerator enumerator;
        String[] deviceNames;

        if (Camera2Enumerator.isSupported(mContext)) {
            enumerator = new Camera2Enumerator(mContext);
            deviceNames = enumerator.getDeviceNames();
        } else {
            enumerator = new Camera1Enumerator();
            deviceNames = enumerator.getDeviceNames();
        }
        for (String deviceName : deviceNames)
        {
            if (enumerator.isFrontFacing(deviceName)) {

                List<CameraEnumerationAndroid.CaptureFormat> supportedFormats = enumerator.getSupportedFormats(deviceName);
                boolean isApt = false;
                for (int i = supportedFormats.size()-1; i >=0; i--) {
                    double ratio =supportedFormats.get(i).width / (double)supportedFormats.get(i).height;
                    if(ratio >= 1.7 && ratio <= 1.8 && !isApt){
                        mVideo.setVideoWidth(supportedFormats.get(i).width);
                        mVideo.setVideoHeight(supportedFormats.get(i).height);
                        System.out.println("Selected Device Name : "+ deviceName + "  "+supportedFormats.get(i).width + " X "+ supportedFormats.get(i).height+ "   Ratio :"+ ratio + "  Format :"+
                                supportedFormats.get(i).imageFormat + "  frameRate : "+ supportedFormats.get(i).framerate);
                        isApt = true;
                    }
                    System.out.println("Device Name : "+ deviceName + "  "+supportedFormats.get(i).width + " X "+ supportedFormats.get(i).height+ "   Ratio :"+ ratio + "  Format :"+
                            supportedFormats.get(i).imageFormat + "  frameRate : "+ supportedFormats.get(i).framerate);
                }
            }
        }
    }

        /**
         * Tries front cameras first and then the rest, and returns the first capturer created; it
         * returns null when every device fails. No camera event handler is registered.
         */
        private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
            final String[] deviceNames = enumerator.getDeviceNames();

            // First, try to find front facing camera
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }

            // Front facing camera not found, try something else
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }

            return null;
        }

    private boolean captureToTexture() {
        return mVideoParams.isEnabledCapturetoTexture();
    }

    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(mContext) && mVideoParams.isEnabledCamera2();
    }

    // Create and audio manager that will take care of audio routing,
    // audio modes, audio device enumeration etc.
    private void createAudioManager() {

        // The speakerphone is selected before start so the meeting begins on it, which matches
        // isSpeakerOn starting true.
        audioManager = AppRTCAudioManager.create(mContext);
        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);

        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice selectedAudioDevice,Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
            }
        });
    }

    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d("Audio", "onAudioManagerDevicesChanged: " + availableDevices + ", "
                 + "selected: " + device);
    }
    /**
     * The newly connected peer becomes the main screen, and its container is shown only then.
     */
    private void callConnected(PeerConnectionClient mRemoteClient){

        updateVideoView(mRemoteClient);
        mRemoteClient.getmClientLayout().setVisibility(LinearLayout.VISIBLE);
    }
    /**
     * Runs at most once per meeting. It sends endcall, removes and closes every client, then stops
     * audio routing. An exception while closing ends the loop and is only logged.
     */
    private void cleanMeetingRoom(String reason)
    {
        System.out.println("Here in Cleaning roomm : "+reason);
        // The isExiting guard makes cleanup run once per meeting, because user exit, end call,
        // socket loss and the remote end call can all arrive here.
        if (isExiting){
            return;
        }

        isExiting = true;

        JSONObject object = new JSONObject();
        try {
            object.put("room",mRoomID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is the bare room id string.
        mSocketInterface.sendMSG("endcall",mRoomID);

        try {

            Iterator<Map.Entry<String, PeerConnectionClient>> iter = connectedClientTable.entrySet().iterator();

            while (iter.hasNext()) {
                PeerConnectionClient peerClient = iter.next().getValue();
                if (peerClient != null) {
                    // Each entry is removed before its client is closed, so the size passed to
                    // close counts only clients still open: with a local client and one remote,
                    // the first close gets 1 and the second gets 0. onPeerConnectionClosed then
                    // sees an empty table after the last close.
                    iter.remove();
                    peerClient.close(connectedClientTable.size());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioManager != null){
            audioManager.stop();
            audioManager = null;
        }


    }

    /**
     * Creates a remote peer that shares the local client's stream, factory and bandwidth. The
     * local client must already be in the table. When the table already holds five clients, it
     * only shows a toast.
     */
    private void onConnectedToRoomInternal(String peerId, SignalingParameters params)
    {
        if(connectedClientTable.size() >= MAXIMUM_MEMEBRS)
        {
            Toast.makeText(mContext,"Maximum Members reached ...",Toast.LENGTH_LONG).show();
            return;
        }

        //create remote peer sharing the local stream and factory
        Client remotePeer = new Client(peerId);
        remotePeer.setmContext(mContext);
        remotePeer.setMCU(isMCU);
        PeerConnectionClient localClient = connectedClientTable.get(_myID);
        remotePeer.setmLocalStream(localClient.getClient().getmLocalStream());
        remotePeer.setFactory(localClient.getClient().getFactory());
        remotePeer.setBandwidth(localClient.getClient().getBandwidth());
        remotePeer.setSignallingParams(params);

        PeerConnectionClient remoteClient = new PeerConnectionClient(remotePeer);
        remoteClient.createPeerConnectionFactory(mContext,mPeerConnectionParams, this);
        // The client is registered before its container and connection are built, so callbacks
        // that look it up by id can find it.
        connectedClientTable.put(remotePeer.getId(), remoteClient);
        SurfaceViewRenderer remoteRenderer = CreateVideoContainer(remoteClient);
        remoteClient.createPeerConnection(rootEglBase.getEglBaseContext(),remotePeer,mLocalRenderer,remoteRenderer,videoCapturer,
                remotePeer.getSignallingParams());

        // When initiator is true an offer is created; otherwise any offer and candidates already
        // held in the parameters are applied and an answer is created. onAuthSuccess always passes
        // true.
        if (remotePeer.getSignallingParams().initiator) {
            remoteClient.createOffer(remotePeer);
        } else {
            if (remotePeer.getSignallingParams().offerSdp != null) {
                remoteClient.setRemoteDescription(remotePeer.getSignallingParams().offerSdp, remotePeer);
                remoteClient.createAnswer(remotePeer);
            }
            if (remotePeer.getSignallingParams().iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : remotePeer.getSignallingParams().iceCandidates) {
                    remoteClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }


    /**
     * Drops descriptions for unknown ids. An answer is created only when this side is not the
     * initiator; on the MCU path the remote answer is only applied.
     */
    public void onRemoteDescription(final SessionDescription sdp,final String id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient pc = connectedClientTable.get(id);
                // A description that lands after the meeting has ended finds no client.
                if (pc == null){
                    return;
                }
                pc.setRemoteDescription(sdp, pc.getClient());
                if (!pc.getClient().getSignallingParams().initiator){
                    pc.createAnswer(pc.getClient());
                }
            }
        });

    }

    /**
     * Candidates for an id that is not in the table are dropped.
     */
    public void onRemoteIceCandidate(final String socketID,final IceCandidate _candidate) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PeerConnectionClient pc  = connectedClientTable.get(socketID);
                if (pc == null){
                    return;
                }else {
                    pc.addRemoteIceCandidate(_candidate);
                }
            }
        });
    }


    /**
     * Sends the join request with the room id and display name; the keys and event name come from
     * string resources.
     */
    @Override
    public void onSocketConnected(Object... objects) {

        JSONObject joinData = new JSONObject();
        try {
            joinData.put(mContext.getString(R.string.SIO_PARAM_ROOM),mRoomID);
            joinData.put(mContext.getString(R.string.SIO_PARAM_NAME),mDisplayName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocketInterface.sendMSG(mContext.getString(R.string.SIO_EMIT_JOIN_MEETING), joinData.toString());

    }

    /**
     * Ignored once the meeting is exiting. Otherwise it builds initiator signalling parameters
     * with the ICE servers and a random key from 0 to 8999999, so a draw of 1234567 gives
     * "1234567", and creates the MCU peer under that key.
     */
    @Override
    public void onAuthSuccess() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An auth success that lands after the meeting has ended starts nothing.
                if (isExiting){
                    return;
                }
                Log.d("","Authentication success");
                SignalingParameters mSignalParams =new SignalingParameters(SignalInterface.getIceServers(iceTurnServer),true,null,null,null,null,null);
                Random rand = new Random();
                VIDEO_PEER_KEY =""+ rand.nextInt(9000000);
                onConnectedToRoomInternal(VIDEO_PEER_KEY,mSignalParams);
            }
        });
    }

    /**
     * onRemoteDescription posts again, so the offer is applied on a later UI-thread pass.
     */
    @Override
    public void onOffer(final SessionDescription sdpOffer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRemoteDescription(sdpOffer,VIDEO_PEER_KEY);
            }
        });
    }

    /**
     * The flag is set as soon as the answer arrives, and the answer is then routed to the single
     * MCU peer.
     */
    @Override
    public void onAnswer(final SessionDescription sdpAnswer) {
        isIceConnected=true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("","Call answered");
                onRemoteDescription(sdpAnswer,VIDEO_PEER_KEY);
            }
        });

    }

    /**
     * Duplicate call ids are kept, and removal on leave drops only the first matching entry.
     */
    @Override
    public void onUserJoined(final JoinedJson mJoinedJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParticipantList.add(mJoinedJson.getCallid());
            }
        });
    }

    @Override
    public void onUserLeft(final JoinedJson mJoinedJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParticipantList.remove(mJoinedJson.getCallid());
            }
        });
    }

    /**
     * The room id argument is not checked; any call-end event tears down the meeting, and
     * isExiting keeps a second teardown from running.
     */
    @Override
    public void onCallEnded(final String roomID) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanMeetingRoom("participant ended meeting");
            }
        });

    }


    /**
     * Socket loss runs the same one-time cleanup as a user exit.
     */
    @Override
    public void onSocketDisconnected(Object... objects) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanMeetingRoom("Socket disoonnected");
            }
        });
    }

    @Override
    public void onSocketCreated(Socket mMSocket) {

    }


    /**
     * Sends the SDP with its type and the from/to ids. The event name comes from the peer's
     * initiator flag, not from the SDP type. Afterward it caps the target peer's video bitrate
     * when the configured maximum is above zero.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp,final Client client){
        System.out.println("Local Description : "+ client.getId());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OfferAnswerJson mJson = new OfferAnswerJson();
                mJson.getmData().setSdp(sdp.description);
                if(sdp.type == SessionDescription.Type.ANSWER)
                    mJson.getmData().setType("answer");
                else if(sdp.type == SessionDescription.Type.OFFER)
                    mJson.getmData().setType("offer");
                mJson.setFrom(_myID);
                mJson.setTo(client.getId());

                String json = mGson.toJson(mJson);

                if (client.getSignallingParams().initiator){
                    mSocketInterface.sendMSG("offer", json);
                }else {
                    mSocketInterface.sendMSG("answer", json);
                }

                PeerConnectionClient mRemote = connectedClientTable.get(mJson.getTo());
                if (mPeerConnectionParams.videoMaxBitrate > 0) {
                    mRemote.setVideoMaxBitrate(mPeerConnectionParams.videoMaxBitrate);

                }
            }
        });

    }

    /**
     * Each local candidate is sent as JSON under "ice", addressed from _myID to the peer's id.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate, final Client client){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CandidateJson mCandidate = new CandidateJson();
                mCandidate.getData().setICECandidate(candidate);
                mCandidate.setFrom(_myID);
                mCandidate.setTo(client.getId());
                String json = mGson.toJson(mCandidate);
                mSocketInterface.sendMSG("ice",json);
            }

        });

    }

    /**
     * The removed candidates are serialised into a JSON array and placed in the object as a
     * string, not as a nested array, next to the room id.
     */
    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates, final Client client) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Ice candidates remoced");
                JSONArray mArray = new JSONArray();
                for (IceCandidate mCand : candidates){
                    mArray.put(SignalInterface.toJsonCandidate(mCand));
                }
                JSONObject object = new JSONObject();
                try {
                    object.put(mContext.getString(R.string.SIO_PARAM_ROOM),mRoomID);
                    object.put(mContext.getString(R.string.SIO_PARAM_CANDIDATE),mArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocketInterface.sendMSG(mContext.getString(R.string.SIO_EMIT_REMOVE_CANDIDATE),object.toString());
            }
        });

    }

    /**
     * Showing and promoting the peer waits for ICE to connect, so a remote view stays hidden until
     * media can flow.
     */
    @Override
    public void onIceConnected( final PeerConnectionClient pc) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isIceConnected = true;
                callConnected(pc);
            }
        });

    }

    /**
     * Nothing is done on ICE disconnect; teardown comes from socket loss or call-end events.
     */
    @Override
    public void onIceDisconnected(PeerConnectionClient client) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Frees the peer's renderer and removes its container. Because cleanMeetingRoom removes
     * entries before closing them, an empty table here means the last client has closed and the
     * meeting is reported as disconnected; otherwise the remaining views are laid out again.
     */
    @Override
    public void onPeerConnectionClosed(final PeerConnectionClient pc) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pc.getRenderer().release();
                mParentLayout.removeView(pc.getmClientLayout());
                if(connectedClientTable.size()<=0)
                    mEvents.onMeetingDisconneted("");
                else
                    updateVideoView(null);
            }
        });

    }

    /**
     * Peer-connection errors are posted to the UI thread, but nothing acts on them.
     */
    @Override
    public void onPeerConnectionError(String description) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Stats reports are ignored.
     */
    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
    }

}
