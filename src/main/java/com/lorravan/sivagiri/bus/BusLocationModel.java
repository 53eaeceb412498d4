/*
 * Holds one latitude and longitude pair as boxed Doubles, so either value can be null until it is
 * set. The no-argument constructor and the setters allow it to be filled field by field, and
 * Serializable lets it be passed in an intent.
 */
package com.lorravan.sivagiri.bus;

import java.io.Serializable;

/**
 * A bus position as read from /bus_locations/<number>/l.
 */
public class BusLocationModel implements Serializable {

    /**
     * Null until set; nothing here checks its range.
     */
    private Double latitude;
    private Double longitude;

    public BusLocationModel() {
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
