package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for play-services-maps' CameraUpdateFactory (not served). */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * No maps initialization is needed here, unlike the library, which throws before it.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
