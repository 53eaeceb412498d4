/*
 * Runs a full-screen video meeting. It reads the room, display name, token, bandwidth, user ID and
 * video-mute flag from the launching intent and makes sure camera and microphone permissions are
 * granted. It then adds the control fragment and starts the meeting through TSTInterface with the
 * local and remote renderers. Button callbacks from the control fragment go to that same
 * TSTInterface instance. Meeting callbacks from it restyle renderer borders or, on disconnect,
 * close the screen. Permission refusal and disconnection both end the activity with result code
 * 100.
 */
package com.lorravan.sivagiri.conference;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.utils.CommonPreference;
import com.jalronex.webrtc.TSTInterface;
import com.jalronex.webrtc.json.Chat;
import com.jalronex.webrtc.utils.Constants;
import com.jalronex.webrtc.utils.OnLoggerInterface;
import com.jalronex.webrtc.utils.PercentFrameLayout;
import com.jalronex.webrtc.utils.UnhandledExceptionHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

public class MeetingRoom extends Activity implements TSTInterface.OnMeetingEvents, MeetingControlFragment.OnMeetingControlEvents, OnLoggerInterface {

    /**
     * Session parameters copied from the launching intent in onCreate and later handed to
     * TSTInterface.StartMeeting. bandWidth falls back to 0 when its extra is missing.
     */
    private String roomNumber = "";
    private String jwtToken = "";
    private String dispName = "";
    private int bandWidth = 0;

    CommonPreference sharedPref;
    PercentFrameLayout mLocalRenderLayout = null;
    PercentFrameLayout mRemoteRenderLayout = null;
    SurfaceViewRenderer mLocalRenderer = null;
    SurfaceViewRenderer mRemoteRenderer = null;
    private RelativeLayout mParentLayout = null;
    /**
     * Created only in startMeeting, and every control callback below goes through it. It is set
     * before the control fragment can call back because initMeetingControls and startMeeting run
     * back to back on the main thread.
     */
    TSTInterface mInterFace = null;

    /**
     * Overlay holding the profile picture, left visible only when the meeting starts with video
     * muted.
     */
    private RelativeLayout rel_VideoMuteBg = null;
    private CircleImageView img_profile = null;

    private MeetingControlFragment mControlFragment = null;
    /**
     * Never changed in the code shown, so TSTInterface always receives false in this slot.
     */
    private boolean isMCU = false;
    public static final int RESULT_CODE_WEBRTC_MEETING = 120;

    /**
     * Read once from the intent. It decides whether the overlay shows, whether both render layouts
     * are hidden, the fragment's starting state and the last value passed to TSTInterface.
     */
    private boolean isMutedVideo = false;

    /**
     * Static, so whatever bitmap it holds when onCreate runs is what the overlay shows; a null
     * value leaves the image view empty.
     */
    public static Bitmap bmp_Profile;
    /**
     * Replaced by the MYID extra in onCreate, which gives null if that extra is absent.
     */
    private String _myID = "1111111111111111111";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because requestWindowFeature is only accepted before
        // content is set.
        initWakeLock();
        super.onCreate(savedInstanceState);
        setContentView(com.lorravan.sivagiri.R.layout.meeting_room);

        sharedPref=new CommonPreference(MeetingRoom.this);

        final Intent intent = getIntent();
        jwtToken = intent.getStringExtra(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_JWTTOKEN));
        dispName = intent.getStringExtra(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_DISPNAME));
        roomNumber = intent.getStringExtra(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_ROOMNUMBER));
        bandWidth = intent.getIntExtra(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_BANDWIDTH), 0);
        _myID = intent.getStringExtra(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_MYID));
        isMutedVideo=intent.getBooleanExtra(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_VIDEOMUTED),false);

        mLocalRenderLayout = findViewById(com.lorravan.sivagiri.R.id.local_video_layout);
        mRemoteRenderLayout = findViewById(com.lorravan.sivagiri.R.id.remote_video_layout);
        mLocalRenderer = findViewById(com.lorravan.sivagiri.R.id.local_video_view);
        mRemoteRenderer = findViewById(com.lorravan.sivagiri.R.id.remote_video_view);

        mParentLayout = findViewById(com.lorravan.sivagiri.R.id.rl_mainVideoParent);

        rel_VideoMuteBg=findViewById(R.id.rel_callerImage);
        img_profile=findViewById(R.id.img_callerProfile);
        img_profile.setImageBitmap(bmp_Profile);

        // With video on, the mute overlay is hidden; when muted, the layout's own visibility is
        // kept so the profile picture shows.
        if(!isMutedVideo){
            rel_VideoMuteBg.setVisibility(View.GONE);
            img_profile.setVisibility(View.GONE);
        }
        // Starts the meeting now or after the permission dialog, depending on the current grants.
        requestPermission();
    }

    protected void requestPermission() {
        // The non-short-circuit | evaluates both checks, and the request branch is taken if either
        // camera or microphone is missing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                | ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
        } else {
            // Both permissions are already granted, so controls are set up and the meeting starts
            // at once, skipping the request below.
            initMeetingControls();
            startMeeting();
            return;
        }
        // The answer arrives in onRequestPermissionsResult, where camera is index 0 and microphone
        // index 1, matching this array's order.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                Constants.REQUEST_CODE_CAMERA);
    }

    private void initMeetingControls() {
        mControlFragment = new MeetingControlFragment();
        Bundle args = new Bundle();
        // Passes the mute flag under the same key as the intent extra, so the controls open in the
        // matching state.
        args.putBoolean(getString(com.lorravan.sivagiri.R.string.INTENT_EXTRA_VIDEOMUTED),isMutedVideo);
        mControlFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(com.lorravan.sivagiri.R.id.call_fragment_container, mControlFragment);
        transaction.commit();
    }

    private void startMeeting() {

        // TSTInterface receives these as one untyped array, so the compiler checks neither order
        // nor types; moving an entry changes what sits at each position.
        Object callBackConstants[] = {
                this,
                getString(R.string.SIO_URL),
                mLocalRenderer,
                mLocalRenderLayout,
                mRemoteRenderer,
                mRemoteRenderLayout,
                mParentLayout,
                isMCU,
                new PeerConnection.IceServer("turns:turn.conference.example:443?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"),
                72,
                4,
                isMutedVideo
        };

        // When starting muted, both video areas are hidden before the meeting begins, so only the
        // profile overlay shows.
        if(isMutedVideo){
            mLocalRenderLayout.setVisibility(View.GONE);
            mRemoteRenderLayout.setVisibility(View.GONE);
        }

        mInterFace = new TSTInterface(callBackConstants);
        // Concatenating with "" turns a null room into the text "null" rather than passing null.
        mInterFace.StartMeeting(this, dispName, "" + roomNumber, bandWidth, _myID, jwtToken);
    }

    /**
     * Prepares the window for a call: it shows over and dismisses the lock screen, turns the
     * screen on and keeps it on, and runs full-screen with the navigation bar hidden in sticky
     * immersive mode.
     */
    private void initWakeLock() {
        // Installed process-wide, so it also receives uncaught exceptions from threads other than
        // this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Handles the reply to the permission request. Both permissions granted starts the meeting; an
     * empty array from a cancelled dialog, or any denial, returns to the login screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            initMeetingControls();
            startMeeting();
        } else {
            // Permission is not granted
            gotoHome();
        }
    }

    /**
     * Sets result code 100 with an intent naming NativeLogin, then closes this screen. It is used
     * both on permission refusal and on disconnection.
     */
    private void gotoHome() {
        Intent returnIntent = new Intent(this, NativeLogin.class);
        android.os.Process.myPid();
        setResult(100, returnIntent);
        finish();
    }

    /**
     * Called by TSTInterface when the meeting drops; it logs the message and leaves the screen.
     */
    @Override
    public void onMeetingDisconneted(final String msg) {
        System.out.println("MSG "+msg);
        gotoHome();
    }

    @Override
    public void onUpdateViews(SurfaceViewRenderer renderer, boolean isFull) {
        // The renderer shown full-size gets no background, while the smaller one gets the border
        // drawable.
        if (isFull) {
            renderer.setBackgroundResource(0);
        } else if (!isFull) {
            renderer.setBackgroundResource(com.lorravan.sivagiri.R.drawable.border);
        }
    }

    @Override
    public void onMessage(Chat objMessage) {
        System.out.println("MSG "+objMessage.getChat());
    }

    @Override
    public void onLog(String message) {

    }

    @Override
    public void onEndButtonPressed() {

    }

    @Override
    public void onVideoButtonPressed() {
    }

    @Override
    public boolean onSpeakerButtonPressed() {
        // Returns the state TSTInterface reports after switching the speaker, for the control
        // fragment to display.
        return mInterFace.changeSpeakerPhone();
    }

    @Override
    public void onCameraTogglePressed() {
        mInterFace.ToggleCamera();
    }

    @Override
    public boolean onMicButtonPressed() {
        // Same pattern as the speaker: the returned flag is the microphone state reported after
        // toggling.
        return mInterFace.MuteMic();
    }

    /**
     * Overridden without calling super, so the back key does not close the meeting. Leaving goes
     * through the leave button or a disconnect.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the user as not in a call on every pause, including brief ones such as the
        // permission dialog or the app going to the background.
        sharedPref.setSPValue("in_call","false");
    }

    @Override
    public void onLeaveButtonPressed() {
        // Asks TSTInterface to end the meeting; this method does not finish the activity itself.
        mInterFace.EndMeeting();
    }
}
