package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Stand-in for play-services-location's LocationServices (not served): the API name and FusedLocationApi. */
public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
