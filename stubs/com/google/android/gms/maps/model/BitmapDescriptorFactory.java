package com.google.android.gms.maps.model;

/** Stand-in for play-services-maps' BitmapDescriptorFactory (not served). */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * No maps initialization is needed here, unlike the library, which throws before it.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
