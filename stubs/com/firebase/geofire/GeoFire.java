package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for GeoFire (its classes are not served): keeps locations under a database reference
 * as ref/key = {g: geohash, l: [latitude, longitude]} and finds the keys within a radius.
 */
public class GeoFire {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", geohash(location, 10));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        ref.child(key).setValue(value);
    }

    /** A query for the keys within radiusKm (great-circle distance) of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(ref, center, radiusKm);
    }

    static String geohash(GeoLocation location, int precision) {
        double[] lat = {-90, 90}, lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        int bits = 0, value = 0;
        boolean even = true;
        while (hash.length() < precision) {
            double[] range = even ? lng : lat;
            double mid = (range[0] + range[1]) / 2;
            value <<= 1;
            if ((even ? location.longitude : location.latitude) >= mid) {
                value |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return hash.toString();
    }
}
