package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for play-services-maps' CameraUpdate (not served): the new centre of the map. */
public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
