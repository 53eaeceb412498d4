package com.google.android.gms.common.api;

/**
 * Stand-in for play-services-base's Api (not served; basement 15.0.1 lacks it): only names an API
 * that a GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
