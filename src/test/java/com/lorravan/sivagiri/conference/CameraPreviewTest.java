package com.lorravan.sivagiri.conference;

import android.app.Activity;
import android.view.View;

import com.jalronex.webrtc.TSTInterface;
import com.jalronex.webrtc.utils.PercentFrameLayout;
import com.lorravan.sivagiri.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.CameraCapturer;
import org.webrtc.SurfaceViewRenderer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void previewShowsTheFrontCameraInTheFrameUntilStopped() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.meeting_room);
        SurfaceViewRenderer renderer = host.findViewById(R.id.local_video_view);
        PercentFrameLayout frame = host.findViewById(R.id.local_video_layout);

        TSTInterface preview = new TSTInterface(host);
        preview.ShowPreview(host, renderer, frame, 5, 72, 25);
        Object client = field(preview, TSTInterface.class, "previewPC");
        CameraCapturer camera = (CameraCapturer) field(client, client.getClass(), "videoCapturer");
        Object track = field(client, client.getClass(), "localVideoTrack");
        assertTrue(camera.isCapturing());
        assertTrue(camera.getDeviceName().endsWith("front"));
        assertEquals(Collections.singletonList(renderer), field(track, track.getClass(), "sinks"));
        assertNotNull(field(renderer, SurfaceViewRenderer.class, "eglContext"));
        View parent = host.findViewById(R.id.rl_mainVideoParent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
        assertEquals(50, renderer.getLeft());
        assertEquals(1440, renderer.getTop());
        assertEquals(250, renderer.getWidth());
        assertEquals(500, renderer.getHeight());

        preview.StopPreview();
        assertFalse(camera.isCapturing());
        assertTrue(((List<?>) field(track, track.getClass(), "sinks")).isEmpty());
        assertNull(field(renderer, SurfaceViewRenderer.class, "eglContext"));
    }
}
