/*
 * Drives a meeting of the MCU interface end to end against the signalling server that
 * SignalServerRule starts. The Caller activity receives the extras NativeLogin produces, builds
 * TSTInterfaceMCU in onCreate and starts the meeting at once. Other participants join as plain
 * socket.io clients that record their authsuccess and endcall payloads. The single test checks the
 * full-screen main view, the small own view, and the participant list as peers join and leave. It
 * also checks that ending closes the socket and ends the peers' call, and that a second start on
 * the same object can be ended while its authentication is still pending.
 */
package com.lorravan.sivagiri.conference;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalronex.webrtc.TSTInterfaceMCU;
import com.lorravan.sivagiri.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static com.lorravan.sivagiri.conference.SignalServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class McuMeetingTest {

    /**
     * The rule starts a fresh server process before each test and stops it after.
     */
    @Rule
    public SignalServerRule server = new SignalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Participant sockets in the order they joined, closed in tearDown; the test closes index 1
     * itself to make that participant leave.
     */
    private final List<Socket> sockets = new ArrayList<>();

    /** A caller as README shows it: MeetingRoom's extras and arguments, with the MCU flag set. */
    public static class Caller extends Activity implements TSTInterfaceMCU.OnMeetingEvents {
        /**
         * Set in onCreate; the test reaches its private fields through the field helper.
         */
        TSTInterfaceMCU meeting;
        /**
         * Null until onMeetingDisconneted runs; the test expects the empty string after
         * EndMeeting.
         */
        String ended;
        /**
         * Renderer last reported with isMainScreen true; earlier non-main reports leave it
         * unchanged.
         */
        SurfaceViewRenderer mainScreen;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.meeting_room);
            Intent intent = getIntent();
            // Same layout of slots as in CameraPreviewTest, but with slot 7 true, an ICE server,
            // and a position of 72 and 4, which the test expects at left 720 and top 80 on a
            // 1000x2000 parent.
            Object[] args = {this, getString(R.string.SIO_URL), findViewById(R.id.local_video_view),
                    findViewById(R.id.local_video_layout), findViewById(R.id.remote_video_view),
                    findViewById(R.id.remote_video_layout), findViewById(R.id.rl_mainVideoParent), true,
                    new PeerConnection.IceServer("turns:turn.conference.example:443?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"),
                    72, 4, false};
            meeting = new TSTInterfaceMCU(args);
            // The meeting starts inside onCreate, so building the activity with setup() already
            // connects to the server; a bandwidth of 0 is used only when the extra is missing.
            meeting.StartMeeting(this, intent.getStringExtra(getString(R.string.INTENT_EXTRA_DISPNAME)),
                    intent.getStringExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER)),
                    intent.getIntExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), 0),
                    intent.getStringExtra(getString(R.string.INTENT_EXTRA_MYID)),
                    intent.getStringExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN)));
        }

        @Override
        public void onUpdateViews(SurfaceViewRenderer renderer, boolean isMainScreen) {
            if (isMainScreen) mainScreen = renderer;
        }

        @Override
        public void onMeetingDisconneted(String message) {
            ended = message;
            // Finishing here lets the test confirm through isFinishing that the disconnect
            // callback ran.
            finish();
        }
    }

    @After
    public void tearDown() {
        // Closing each participant socket keeps one test's clients from reaching the next test's
        // server.
        for (Socket socket : sockets) socket.close();
    }

    /** Another participant (a web client, say) that joins the meeting; records what the server sends it. */
    private Map<String, String> participant(String name, String room) throws Exception {
        Map<String, String> got = new ConcurrentHashMap<>();
        IO.Options options = new IO.Options();
        // Forced new connection, websocket only and no reconnection, so a closed socket stays
        // closed and counts as the participant leaving.
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[]{"websocket"};
        options.path = app.getString(R.string.WEB_SIO_PATH);
        // The token is made for this room and name with bandwidth 256 and passed as a query
        // parameter under the name the resource gives.
        options.query = app.getString(R.string.WEB_SIO_AUTH_WEBTOKEN) + "="
                + new ConferenceInitiater().getJwtTokenBliss(room, name, 256);
        Socket socket = IO.socket(app.getString(R.string.SIO_URL), options);
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit(app.getString(R.string.SIO_EMIT_JOIN_MEETING),
                "{\"room\":\"" + room + "\",\"displayname\":\"" + name + "\"}"));
        // Only the latest payload of each event is kept, keyed by the event name.
        for (String event : new String[]{"authsuccess", "endcall"}) {
            socket.on(event, args -> got.put(event, args[0].toString()));
        }
        socket.connect();
        sockets.add(socket);
        // Blocks until the server authenticates this participant, then stores the call id from
        // that payload for comparison with the caller's participant list.
        waitFor(name + "'s authsuccess", () -> got.containsKey("authsuccess"));
        got.put("callid", new JSONObject(got.get("authsuccess")).getString("callid"));
        return got;
    }

    /** What NativeLogin hands on to MeetingRoom, sent to the caller instead. */
    private Intent login(String name, String room) {
        // Unlike MeetingRoomTest, no token or id is passed in; NativeLogin supplies them in the
        // intent it starts, which is then retargeted to Caller with its extras kept.
        Intent extras = new Intent(app, NativeLogin.class)
                .putExtra(app.getString(R.string.INTENT_EXTRA_DISPNAME), name)
                .putExtra(app.getString(R.string.INTENT_EXTRA_ROOMNUMBER), room)
                .putExtra(app.getString(R.string.INTENT_EXTRA_BANDWIDTH), 256);
        NativeLogin login = Robolectric.buildActivity(NativeLogin.class, extras).create().get();
        return shadowOf(login).getNextStartedActivity().setClass(app, Caller.class);
    }

    /** Lays the video out at 1000x2000 and returns the view's left, top and width. */
    private static List<Integer> place(Activity a, View view) {
        // The whole video parent is laid out exactly at 1000x2000, so percent positions resolve to
        // pixels before the view is read.
        View parent = a.findViewById(R.id.rl_mainVideoParent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
        return Arrays.asList(view.getLeft(), view.getTop(), view.getWidth());
    }

    @Test
    public void meetingThroughTheMediaServer() throws Exception {
        Caller a = Robolectric.buildActivity(Caller.class, login("Asha", "mcu-1")).setup().get();
        // Waits until the server log shows the caller joined under the id that NativeLogin put in
        // the extras.
        server.awaitJoined(a.getIntent().getStringExtra(a.getString(R.string.INTENT_EXTRA_MYID)));
        ViewGroup parent = a.findViewById(R.id.rl_mainVideoParent);
        // joined, authsuccess, offer, the server's answer applied: the meeting's view is up, full screen
        waitFor("the meeting's view", () -> parent.getChildCount() == 3
                && parent.getChildAt(2).getVisibility() == View.VISIBLE);
        // Child 2 is the first view added after the two from the layout; its first child must be
        // the renderer that onUpdateViews reported as the main screen.
        assertSame(((ViewGroup) parent.getChildAt(2)).getChildAt(0), a.mainScreen);
        // Full width from the top-left corner: left 0, top 0, width 1000.
        assertEquals(Arrays.asList(0, 0, 1000), place(a, a.mainScreen));
        // the own camera stays in the small view at the caller's preview position (72, 4)
        assertEquals(Arrays.asList(720, 80, 250), place(a, a.findViewById(R.id.local_video_view)));
        // The capturer belongs to the meeting itself here, not to a preview, and must be running.
        assertEquals(true, field(field(a.meeting, "videoCapturer"), "capturing"));

        // The live list is held by reference, so the waits below see its changes.
        List<String> participants = (List<String>) field(a.meeting, "mParticipantList");
        Map<String, String> b = participant("Bala", "mcu-1");
        Map<String, String> c = participant("Chitra", "mcu-1");
        waitFor("userjoined", () -> participants.size() == 2);
        // Call ids appear in join order, Bala before Chitra.
        assertEquals(Arrays.asList(b.get("callid"), c.get("callid")), participants);
        // Index 1 is Chitra's socket, so closing it must remove only her call id.
        sockets.get(1).close();
        waitFor("userleft", () -> participants.size() == 1);
        assertEquals(Collections.singletonList(b.get("callid")), participants);

        // Read before EndMeeting so the wait below watches this exact socket.
        Socket socket = (Socket) field(field(a.meeting, "mSocketInterface"), "mSocket");
        a.meeting.EndMeeting();
        // Ending the meeting must make the server send endcall to Bala with the room name as its
        // payload.
        waitFor("removecalls to end B's call", () -> "mcu-1".equals(b.get("endcall")));
        waitFor("socket closed", () -> !socket.connected());
        // The empty string, not null, shows that onMeetingDisconneted ran.
        assertEquals("", a.ended);
        assertTrue(a.isFinishing());

        // started again on the same object, it is ended again while its auth success waits on the main thread
        Thread.sleep(200);
        // The pause and the idle let the first disconnect reach the caller before the restart.
        shadowOf(Looper.getMainLooper()).idle();
        Intent in = a.getIntent();
        // Restarts on the same interface object with the id and token stored in the caller's
        // intent.
        a.meeting.StartMeeting(a, "Asha", "mcu-1", 256, in.getStringExtra(a.getString(R.string.INTENT_EXTRA_MYID)),
                in.getStringExtra(a.getString(R.string.INTENT_EXTRA_JWTTOKEN)));
        shadowOf(Looper.getMainLooper()).idle();
        // The restart's socket is read now so its closing can be awaited.
        Socket again = (Socket) field(field(a.meeting, "mSocketInterface"), "mSocket");
        // Polls for up to 60 seconds until work is queued on the main looper, then ends the
        // meeting without running that work, so the queued authentication success arrives after
        // the end.
        long end = System.nanoTime() + 60_000_000_000L;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) Thread.sleep(5);
        a.meeting.EndMeeting();
        waitFor("socket closed again", () -> !again.connected());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the late work has run, no peer connection may be left in the table.
        assertTrue(((Map<?, ?>) field(a.meeting, "connectedClientTable")).isEmpty());
    }
}
