package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for play-services-maps' SupportMapFragment (a renderer; not served). Instead of a map its
 * view shows the camera centre and the visible markers' titles as text, one a line, and below them
 * the info window that is shown (from the InfoWindowAdapter, else title and snippet).
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    });
    private TextView markerText;
    private FrameLayout infoWindow;

    /**
     * The callback is posted at once, even before onCreateView, with no thread check, unlike the
     * library, which requires the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        markerText = new TextView(inflater.getContext());
        infoWindow = new FrameLayout(inflater.getContext());
        layout.addView(markerText);
        layout.addView(infoWindow);
        refresh();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        markerText = null;
        infoWindow = null;
    }

    private void refresh() {
        if (markerText == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (map.cameraTarget != null) {
            text.append("Centre: ").append(map.cameraTarget);
        }
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                text.append(text.length() > 0 ? "\n" : "").append(marker.getTitle());
            }
        }
        markerText.setText(text);
        infoWindow.removeAllViews();
        Marker marker = map.infoWindowMarker;
        if (marker != null && marker.isInfoWindowShown()) {
            View view = null;
            if (map.infoWindowAdapter != null) {
                view = map.infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = map.infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (view == null) {
                TextView plain = new TextView(markerText.getContext());
                plain.setText(marker.getTitle() + "\n" + marker.getSnippet());
                view = plain;
            }
            // The adapter's view is added as a live child, unlike the library, which draws it once
            // as an image.
            infoWindow.addView(view);
        }
    }
}
