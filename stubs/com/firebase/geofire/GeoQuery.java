/*
 * Reports, for each added listener, which keys under the reference enter, leave or move within the
 * radius. Unlike GeoFire, which queries geohash ranges through the g field, this stub reads every
 * child on each change and filters by distance alone.
 */
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for GeoFire's GeoQuery (not served): watches the locations under a reference and tells
 * each listener which keys are within the radius: onKeyEntered for every key found on the first pass,
 * then onGeoQueryReady, then entered/exited/moved as locations change, until removeAllListeners. Calls
 * come on the main looper.
 */
public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final DatabaseReference ref;
    private final GeoLocation center;
    private final double radiusKm;
    private final List<ValueEventListener> watching = new ArrayList<>();

    GeoQuery(DatabaseReference ref, GeoLocation center, double radiusKm) {
        this.ref = ref;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        watching.add(ref.addValueEventListener(new ValueEventListener() {
            private Map<String, GeoLocation> inside;

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, GeoLocation> now = new HashMap<>();
                // Each pass rescans the whole snapshot. Only the l pair decides membership, and a
                // child without two numbers there is skipped.
                for (DataSnapshot child : snapshot.getChildren()) {
                    Object lat = child.child("l/0").getValue(), lng = child.child("l/1").getValue();
                    if (lat instanceof Number && lng instanceof Number) {
                        GeoLocation location = new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
                        if (distanceKm(center, location) <= radiusKm) now.put(child.getKey(), location);
                    }
                }
                boolean first = inside == null;
                Map<String, GeoLocation> before = first ? new HashMap<String, GeoLocation>() : inside;
                inside = now;
                for (String key : before.keySet()) {
                    if (!now.containsKey(key)) listener.onKeyExited(key);
                }
                for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                    GeoLocation was = before.get(e.getKey());
                    if (was == null) {
                        listener.onKeyEntered(e.getKey(), e.getValue());
                    } else if (was.latitude != e.getValue().latitude || was.longitude != e.getValue().longitude) {
                        listener.onKeyMoved(e.getKey(), e.getValue());
                    }
                }
                if (first) listener.onGeoQueryReady();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        }));
    }

    public void removeAllListeners() {
        for (ValueEventListener watcher : watching) {
            ref.removeEventListener(watcher);
        }
        watching.clear();
    }

    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
