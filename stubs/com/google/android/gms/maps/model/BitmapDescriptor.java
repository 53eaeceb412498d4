package com.google.android.gms.maps.model;

/** Stand-in for play-services-maps' BitmapDescriptor (not served): names a marker image resource. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
