package com.firebase.geofire;

/** Replacement for GeoFire's GeoLocation (GeoFire's classes are not served): a point in degrees. */
public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
