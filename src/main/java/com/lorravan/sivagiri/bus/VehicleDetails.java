/*
 * Mutable pair of a vehicle's name and owner strings, filled by the constructor and changeable
 * through plain getters and setters; no checks are made, so either may be null.
 */
package com.lorravan.sivagiri.bus;

public class VehicleDetails {


    public VehicleDetails(String vehiclename, String vehicleowner) {
        this.vehiclename = vehiclename;
        this.vehicleowner = vehicleowner;
    }

    private String vehiclename;
    private String vehicleowner;

    public String getVehiclename() {
        return vehiclename;
    }

    public void setVehiclename(String vehiclename) {
        this.vehiclename = vehiclename;
    }

    public String getVehicleowner() {
        return vehicleowner;
    }

    public void setVehicleowner(String vehicleowner) {
        this.vehicleowner = vehicleowner;
    }
}
