/*
 * Checks, under Robolectric, that the camera preview opens the front camera into the small local
 * renderer and releases it on stop. It also checks that a meeting started after a stopped preview
 * still gets a rendering context on that renderer. The first test builds a plain activity with the
 * meeting_room layout and reads internal fields through the reflective field helper. The second
 * uses Host as the event listener, running the normal interface and then the MCU interface on the
 * same views with one argument array.
 */
package com.lorravan.sivagiri.conference;

import android.app.Activity;
import android.view.View;

import com.jalronex.webrtc.TSTInterface;
import com.jalronex.webrtc.TSTInterfaceMCU;
import com.jalronex.webrtc.json.Chat;
import com.jalronex.webrtc.utils.OnLoggerInterface;
import com.jalronex.webrtc.utils.PercentFrameLayout;
import com.lorravan.sivagiri.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.SurfaceViewRenderer;

import java.util.Collections;
import java.util.List;

import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    /** A caller of both meeting kinds (README's example, the two event interfaces and the log). */
    public static class Host extends Activity
            implements TSTInterface.OnMeetingEvents, TSTInterfaceMCU.OnMeetingEvents, OnLoggerInterface {
        /**
         * Empty handlers: the second test only needs an activity of these types to put in the
         * argument array, and no event is checked.
         */
        public void onUpdateViews(SurfaceViewRenderer renderer, boolean isMainScreen) { }
        public void onMeetingDisconneted(String message) { }
        public void onMessage(Chat chat) { }
        public void onLog(String message) { }
    }

    @Test
    public void previewShowsTheFrontCameraInTheFrameUntilStopped() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is set on the already set-up activity, so the findViewById calls below return
        // the views of meeting_room.
        host.setContentView(R.layout.meeting_room);
        SurfaceViewRenderer renderer = host.findViewById(R.id.local_video_view);
        PercentFrameLayout frame = host.findViewById(R.id.local_video_layout);

        TSTInterface preview = new TSTInterface(host);
        // With the parent laid out at 1000x2000, the asserts below expect left 50, top 1440, width
        // 250 and height 500, that is 5% of the width, 72% of the height, and 25% of each side.
        preview.ShowPreview(host, renderer, frame, 5, 72, 25);
        Object client = field(preview, "previewPC");
        Object camera = field(client, "videoCapturer");
        Object track = field(client, "localVideoTrack");
        assertEquals(true, field(camera, "capturing"));
        assertTrue(((String) field(camera, "deviceName")).endsWith("front"));
        assertEquals(Collections.singletonList(renderer), field(track, "sinks"));
        assertNotNull(field(renderer, "eglContext"));
        View parent = host.findViewById(R.id.rl_mainVideoParent);
        // Measuring and laying out the parent by hand gives the percent layout real pixel sizes;
        // without it every view would report zero size.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
        assertEquals(50, renderer.getLeft());
        assertEquals(1440, renderer.getTop());
        assertEquals(250, renderer.getWidth());
        assertEquals(500, renderer.getHeight());

        // After stopping, capture is off, the track has no sinks left and the renderer's EGL
        // context is cleared.
        preview.StopPreview();
        assertEquals(false, field(camera, "capturing"));
        assertTrue(((List<?>) field(track, "sinks")).isEmpty());
        assertNull(field(renderer, "eglContext"));
    }

    @Test
    public void meetingStartsOnTheRendererItsPreviewShowedAndStopped() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setContentView(R.layout.meeting_room);
        SurfaceViewRenderer renderer = host.findViewById(R.id.local_video_view);
        PercentFrameLayout frame = host.findViewById(R.id.local_video_layout);
        // no TURN server and no preview position: the optional slots are left out
        Object[] args = {host, host.getString(R.string.SIO_URL), renderer, frame,
                host.findViewById(R.id.remote_video_view), host.findViewById(R.id.remote_video_layout),
                host.findViewById(R.id.rl_mainVideoParent), false, null, null, null, false};

        // The same array serves both interfaces; slot 7 is false here and is set to true below
        // before the MCU interface is built from it.
        TSTInterface meeting = new TSTInterface(args);
        meeting.ShowPreview(host, renderer, frame, 5, 72, 25);
        meeting.StopPreview();
        // StartMeeting has to give the renderer a context again after StopPreview cleared it,
        // which the eglContext assert checks.
        meeting.StartMeeting(host, "Asha", "room-1", 256, "id-1", "token");
        assertNotNull(field(renderer, "eglContext"));
        meeting.EndMeeting();

        args[7] = true;
        TSTInterfaceMCU mcu = new TSTInterfaceMCU(args);
        mcu.ShowPreview(host, renderer, frame, 5, 72, 25);
        mcu.StopPreview();
        mcu.StartMeeting(host, "Asha", "room-2", 256, "id-2", "token");
        assertNotNull(field(renderer, "eglContext"));
        mcu.EndMeeting();
    }
}
