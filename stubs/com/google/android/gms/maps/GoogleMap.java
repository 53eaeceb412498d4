package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps' GoogleMap (a renderer; not served): keeps the markers, the
 * camera centre and the info window adapter for SupportMapFragment's plain view. One info window at
 * a time, as on the real map.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    InfoWindowAdapter infoWindowAdapter;
    LatLng cameraTarget;
    Marker infoWindowMarker;
    private final Runnable onChange;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    /**
     * No main-thread check here, unlike the library, whose map calls throw off the UI thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                changed();
            }
        });
        markers.add(marker);
        changed();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        changed();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        changed();
    }

    private void changed() {
        for (Marker marker : markers) {
            if (marker != infoWindowMarker && marker.isInfoWindowShown()) {
                Marker previous = infoWindowMarker;
                infoWindowMarker = marker;
                if (previous != null) {
                    previous.hideInfoWindow();
                }
            }
        }
        onChange.run();
    }
}
