package com.lorravan.sivagiri.bus;

import java.io.Serializable;

/**
 * One bus as listed under /bus: the key is its number, the children its details.
 */
public class BusModel implements Serializable {

    private String number;
    private String name;
    private String owner;
    private String type;
    private String start;
    private String stop;

    public BusModel() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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
