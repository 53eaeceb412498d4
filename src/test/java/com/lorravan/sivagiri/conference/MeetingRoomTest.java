/*
 * Runs the MeetingRoom activity against the signalling server from SignalServerRule, using login
 * intents produced by NativeLogin. Remote participants are either a second room or Peer, a
 * socket.io client that sends hand-made SDP and ICE messages and records what it receives. The
 * tests cover a two-party call with its view widths, the call controls and leaving, chat between
 * rooms, an incoming screen share, a refused microphone, a restart on the same interface, and loss
 * of the server. Camera and microphone are granted before each test, and tearDown closes peer
 * sockets and ends the meeting of each room built through start.
 */
package com.lorravan.sivagiri.conference;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.webrtc.json.Chat;
import com.jalronex.webrtc.utils.PeerConnectionClient;
import com.lorravan.sivagiri.R;
import com.lorravan.sivagiri.utils.CommonPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.webrtc.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lorravan.sivagiri.conference.SignalServerRule.waitFor;
import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest {

    /**
     * Minimal session description with one audio and one video section, both sendrecv, used as the
     * data of every offer and answer that Peer sends.
     */
    private static final String SDP = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendrecv\r\n";

    @Rule
    public SignalServerRule server = new SignalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rooms whose meetings tearDown ends; a room built without start is not listed.
     */
    private final List<MeetingRoom> rooms = new ArrayList<>();
    /**
     * Peers register themselves in their constructor, so tearDown closes each of their sockets.
     */
    private final List<Peer> peers = new ArrayList<>();

    /** A participant driven from the test with the socket.io client the app uses, token from ConferenceInitiater. */
    private class Peer {
        final String id;
        final String name;
        final Socket socket;
        final List<String[]> received = new CopyOnWriteArrayList<>();

        Peer(String name, String room) throws Exception {
            ConferenceInitiater initiater = new ConferenceInitiater();
            // The id is read from the same initiater after the token is made, and becomes the from
            // field of every message this peer sends.
            String token = initiater.getJwtTokenBliss(room, name, 256);
            this.id = initiater.getMyID();
            this.name = name;
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = false;
            options.transports = new String[]{"websocket"};
            // Path and query name are written out here, where McuMeetingTest reads them from
            // resources.
            options.path = "/webconf/socket.io";
            options.query = "token=" + token;
            socket = IO.socket(app.getString(R.string.SIO_URL), options);
            // Each received event is appended in arrival order together with its name.
            for (final String event : new String[]{"attendance", "offer", "screenanswer"}) {
                socket.on(event, args -> received.add(new String[]{event, args[0].toString()}));
            }
            socket.connect();
            peers.add(this);
        }

        JSONObject await(String event) throws Exception {
            // Waiting runs the main looper, so the room's replies, which pass through that looper,
            // can go out.
            waitFor(event, () -> find(event) != null);
            return new JSONObject(find(event));
        }

        /**
         * Returns the first payload of the event, or null if none has arrived; later payloads of
         * the same event are never returned.
         */
        String find(String event) {
            for (String[] got : received) {
                if (got[0].equals(event)) return got[1];
            }
            return null;
        }

        /**
         * For example, an answer to the room's offer, or an offer sent under the screenoffer
         * event, always carrying SDP and addressed from this peer.
         */
        void sendDescription(String event, String to, String type) throws Exception {
            socket.emit(event, new JSONObject().put("from", id).put("to", to).put("displayname", name)
                    .put("data", new JSONObject().put("sdp", SDP).put("type", type)).toString());
        }

        /**
         * Sends one host candidate for the first section, with sdpMid 0 and sdpMLineIndex 0.
         */
        void sendCandidate(String event, String to) throws Exception {
            socket.emit(event, new JSONObject().put("from", id).put("to", to).put("data", new JSONObject()
                    .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host")
                    .put("sdpMLineIndex", 0).put("sdpMid", "0")).toString());
        }
    }

    /** Records what reaches the room's onMessage. */
    public static class ChatRoom extends MeetingRoom {
        final List<Chat> received = new ArrayList<>();

        @Override
        public void onMessage(Chat chat) {
            received.add(chat);
            // Calling super keeps the room's own handling of the message.
            super.onMessage(chat);
        }
    }

    @Before
    public void setUp() {
        // Granted up front so rooms do not stop at the permission request; the refused-microphone
        // test denies one again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Every data source gets an empty MediaInfo, so the shadow media player accepts whatever
        // the room tries to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        for (Peer peer : peers) peer.socket.close();
        // Runs before the rule stops the server, so meetings end while their sockets can still
        // reach it.
        for (MeetingRoom room : rooms) room.mInterFace.EndMeeting();
        // Clears any default handler set during a test so that it does not carry into the next
        // one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** What EmergencyHome hands to NativeLogin; returns the intent NativeLogin starts. */
    private Intent login(String name, String room) {
        // NativeLogin gets a token and id here; the test reads the token and id from the intent
        // NativeLogin forwards.
        Intent extras = new Intent(app, NativeLogin.class)
                .putExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN), "token-of-emergency-home")
                .putExtra(app.getString(R.string.INTENT_EXTRA_DISPNAME), name)
                .putExtra(app.getString(R.string.INTENT_EXTRA_ROOMNUMBER), room)
                .putExtra(app.getString(R.string.INTENT_EXTRA_BANDWIDTH), 256)
                .putExtra(app.getString(R.string.INTENT_EXTRA_MYID), "id-of-emergency-home");
        NativeLogin login = Robolectric.buildActivity(NativeLogin.class, extras).create().get();
        // NativeLogin must finish itself once it has started the next activity, which is returned
        // for the test to use.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    private <T extends MeetingRoom> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs the activity through to resumed and visible before the room is recorded for
        // tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        rooms.add(controller.get());
        return controller;
    }

    private static String myId(MeetingRoom room) {
        return room.getIntent().getStringExtra(room.getString(R.string.INTENT_EXTRA_MYID));
    }

    /** Views TSTInterface added for remote peers (after the two in the layout). */
    private static List<ViewGroup> remoteViews(MeetingRoom room, boolean visibleOnly) {
        ViewGroup parent = room.findViewById(R.id.rl_mainVideoParent);
        List<ViewGroup> views = new ArrayList<>();
        // Children 0 and 1 are skipped. With visibleOnly false, hidden views count too, which
        // tells a removed view apart from a hidden one.
        for (int i = 2; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!visibleOnly || child.getVisibility() == View.VISIBLE) views.add((ViewGroup) child);
        }
        return views;
    }

    /** Lays the video out at 1000x2000 and returns the view's width. */
    private static int widthOf(MeetingRoom room, View view) {
        // An exact 1000x2000 layout turns percentages into pixels, for example 25% width gives
        // 250.
        View parent = room.findViewById(R.id.rl_mainVideoParent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
        return view.getWidth();
    }

    @Test
    public void twoPartyCallThroughTheServer() throws Exception {
        Intent intent = login("Asha", "sos-1");
        // NativeLogin must start MeetingRoom itself.
        assertEquals(MeetingRoom.class.getName(), intent.getComponent().getClassName());
        String token = intent.getStringExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN));
        // The middle part of the JWT is decoded as URL-safe Base64 and read as claims; the
        // forwarded id must equal the token's id claim.
        JSONObject claims = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
        String aId = intent.getStringExtra(app.getString(R.string.INTENT_EXTRA_MYID));
        assertEquals(aId, claims.getString("id"));
        assertEquals("sos-1", claims.getString("room"));
        assertEquals("Asha", claims.getString("displayname"));

        MeetingRoom a = start(MeetingRoom.class, intent).get();
        // The peer connects only after the server logs the room's join, so the server can report
        // the room as present to it.
        server.awaitJoined(aId);
        Peer b = new Peer("Bala", "sos-1");
        // The server tells Bala that Asha is present, and Asha then sends Bala an offer.
        JSONObject attendance = b.await("attendance");
        assertEquals(b.id, attendance.getString("to"));
        assertEquals(aId, attendance.getString("present"));
        JSONObject offer = b.await("offer");
        assertEquals(aId, offer.getString("from"));
        assertEquals("offer", offer.getJSONObject("data").getString("type"));

        // One answer and one candidate complete the connection, after which the room shows exactly
        // one visible remote view.
        b.sendDescription("answer", aId, "answer");
        b.sendCandidate("ice", aId);
        waitFor("remote view", () -> remoteViews(a, true).size() == 1);
        // The remote renderer takes the full 1000 width while the own view shrinks to 250.
        assertEquals(1000, widthOf(a, remoteViews(a, true).get(0).getChildAt(0)));
        assertEquals(250, widthOf(a, a.findViewById(R.id.local_video_view)));

        // When Bala's socket closes, the remote view is removed outright and the own view grows
        // back to 1000.
        b.socket.close();
        waitFor("absent", () -> remoteViews(a, false).isEmpty());
        assertEquals(1000, widthOf(a, a.findViewById(R.id.local_video_view)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void controlsDriveSpeakerMicCameraAndLeave() throws Exception {
        Intent intent = login("Asha", "sos-2");
        ActivityController<MeetingRoom> controller = start(MeetingRoom.class, intent);
        MeetingRoom a = controller.get();
        ViewGroup row = (ViewGroup) a.findViewById(R.id.bt_more).getParent();
        int[] at = new int[2];
        // Each of the first seven buttons in the row must start at or after 0 and end within the
        // screen width in pixels.
        for (int i = 0; i < 7; i++) {
            row.getChildAt(i).getLocationOnScreen(at);
            assertTrue(at[0] >= 0 && at[0] + row.getChildAt(i).getWidth() <= a.getResources().getDisplayMetrics().widthPixels);
        }
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        Button speaker = a.findViewById(R.id.bt_speaker);
        // Speaker is on after the meeting starts; each click toggles it along with the button's
        // label and text colour.
        assertTrue(audio.isSpeakerphoneOn());
        speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("v", speaker.getText().toString());
        assertEquals(a.getResources().getColor(R.color.meeting_button_text_color_normal), speaker.getCurrentTextColor());
        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("u", speaker.getText().toString());
        assertEquals(a.getResources().getColor(R.color.meeting_button_text_color_clicked), speaker.getCurrentTextColor());

        // The room's own client is stored in connectedClientTable under the room's own id; the
        // first audio track of its local stream is what the mic button switches.
        PeerConnectionClient own = ((Map<String, PeerConnectionClient>) field(a.mInterFace, "connectedClientTable")).get(myId(a));
        AudioTrack mic = own.getClient().getmLocalStream().audioTracks.get(0);
        Button micButton = a.findViewById(R.id.bt_mic);
        micButton.performClick();
        assertFalse(mic.enabled());
        assertEquals("T", micButton.getText().toString());
        micButton.performClick();
        assertTrue(mic.enabled());
        assertEquals("S", micButton.getText().toString());

        Object camera = field(a.mInterFace, "videoCapturer");
        Object before = field(camera, "deviceName");
        // Toggling video must switch the capturer to another camera, seen as a changed device
        // name.
        a.findViewById(R.id.bt_videoToggle).performClick();
        assertNotEquals(before, field(camera, "deviceName"));

        // The end button leads to leave, which must finish the room with result code 100.
        a.findViewById(R.id.bt_endMeeting).performClick();
        a.findViewById(R.id.bt_leaveMeeting).performClick();
        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultCode());
        // Pausing the room must store in_call as false in the preferences.
        controller.pause();
        assertEquals("false", new CommonPreference(a).getSPValue("in_call"));
    }

    @Test
    public void chatReachesTheOtherRoomWithTheSendersName() throws Exception {
        Intent intentA = login("Asha", "sos-3");
        MeetingRoom a = start(MeetingRoom.class, intentA).get();
        server.awaitJoined(myId(a));
        // Bala's room is built only after Asha has joined, and each room showing one remote view
        // means they connected to each other.
        ChatRoom b = start(ChatRoom.class, login("Bala", "sos-3")).get();
        waitFor("both connected", () -> remoteViews(a, true).size() == 1 && remoteViews(b, true).size() == 1);

        a.mInterFace.SendChat("hello from A");
        waitFor("chat", () -> !b.received.isEmpty());
        // The chat must arrive carrying the sender's display name from the sender's login.
        assertEquals("hello from A", b.received.get(0).getChat());
        assertEquals("Asha", b.received.get(0).getName());
    }

    @Test
    public void screenShareIsAnsweredShownAndRemovedOnStopshare() throws Exception {
        MeetingRoom a = start(MeetingRoom.class, login("Asha", "sos-4")).get();
        String aId = myId(a);
        server.awaitJoined(aId);
        Peer b = new Peer("Bala", "sos-4");
        // Bala waits for Asha's regular offer before sending its screen offer.
        b.await("offer");

        // A screen offer must be answered under screenanswer, addressed to Bala and of type
        // answer.
        b.sendDescription("screenoffer", aId, "offer");
        JSONObject answer = b.await("screenanswer");
        assertEquals(b.id, answer.getString("to"));
        assertEquals("answer", answer.getJSONObject("data").getString("type"));
        b.sendCandidate("screenice", aId);
        // The shared screen appears as one visible remote view at the full 1000 width.
        waitFor("shared screen", () -> remoteViews(a, true).size() == 1);
        assertEquals(1000, widthOf(a, remoteViews(a, true).get(0).getChildAt(0)));

        // After stopshare the view stays among the children but is hidden.
        b.socket.emit("stopshare", new JSONObject().put("from", b.id).toString());
        waitFor("stopshare", () -> remoteViews(a, false).size() == 1);
        assertTrue(remoteViews(a, true).isEmpty());
    }

    @Test
    public void microphoneRefusedInTheDialogStartsNoMeeting() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Built without start because mInterFace stays null, so tearDown would have no meeting to
        // end.
        MeetingRoom a = Robolectric.buildActivity(MeetingRoom.class, login("Asha", "sos-5")).setup().get();
        // With request code 101 and the microphone denied, no interface may be created and the
        // room must finish with result code 100.
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(a.mInterFace);
        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultCode());
    }

    @Test
    public void meetingStartedAgainOnTheSameObjectEndsAgain() throws Exception {
        Intent intent = login("Asha", "sos-6");
        MeetingRoom a = start(MeetingRoom.class, intent).get();
        server.awaitJoined(myId(a));
        Socket first = (Socket) field(field(a.mInterFace, "mSocketInterface"), "mSocket");
        a.mInterFace.EndMeeting();
        waitFor("the first socket closed", () -> !first.connected());
        Thread.sleep(200); // its disconnect reaches the room before the restart
        shadowOf(Looper.getMainLooper()).idle();

        // started again on the same object, it is ended again
        a.mInterFace.StartMeeting(a, "Asha", "sos-6", 256, myId(a),
                intent.getStringExtra(app.getString(R.string.INTENT_EXTRA_JWTTOKEN)));
        // The restart must create a new socket object.
        Socket second = (Socket) field(field(a.mInterFace, "mSocketInterface"), "mSocket");
        waitFor("the second socket", second::connected);
        a.mInterFace.EndMeeting();
        // EndMeeting clears audioManager at once, before the socket has finished closing.
        assertNull(field(a.mInterFace, "audioManager"));
        waitFor("the second socket closed", () -> !second.connected());
    }

    @Test
    public void roomClosesWhenTheServerGoesAway() throws Exception {
        MeetingRoom a = start(MeetingRoom.class, login("Asha", "sos-7")).get();
        server.awaitJoined(myId(a));
        // Stops the server process mid-test; the room must notice the lost connection and finish
        // with result code 100.
        server.after();
        waitFor("the room to close", a::isFinishing);
        assertEquals(100, shadowOf(a).getResultCode());
    }
}
