package com.google.android.gms.maps;

/** Stand-in for play-services-maps' OnMapReadyCallback (not served). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
