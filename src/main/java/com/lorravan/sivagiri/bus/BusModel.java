package com.lorravan.sivagiri.bus;

/**
 * One bus as listed under /bus: the key is its number, the children its details.
 */
public class BusModel extends BusDetails {

    private String number;

    public BusModel() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
