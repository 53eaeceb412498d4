package com.lorravan.sivagiri.bus;

import java.io.Serializable;

/**
 * The details stored under /bus/<number>; type is one of "OR", "LS", "FP", "SF". Serializable, as
 * BusModel travels in an intent.
 */
public class BusDetails implements Serializable {

    private String name;
    private String owner;
    private String type;
    private String start;
    private String stop;

    public BusDetails() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }
}
