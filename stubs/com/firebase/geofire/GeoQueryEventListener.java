package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;

/** Replacement for GeoFire's GeoQueryEventListener (not served). */
public interface GeoQueryEventListener {

    void onKeyEntered(String key, GeoLocation location);

    void onKeyExited(String key);

    void onKeyMoved(String key, GeoLocation location);

    void onGeoQueryReady();

    /** Never called: the in-process database does not fail. */
    void onGeoQueryError(DatabaseError error);
}
