/*
 * Holds one emergency alert as public string fields, with coordinates, send time and the dismissed
 * flag all kept as text rather than numbers or booleans.
 */
package com.lorravan.sivagiri.json;

public class EmergencyRequest {

public String senderId, senderName, senderPhoto, senderLatitude, senderLongitude, sendTime, dismissed;

public EmergencyRequest() {
        // Default constructor required for calls to DataSnapshot.getValue(EmergencyRequest.class)
        }

/**
 * Assigns every field from the matching argument; the parameters follow the same order as the
 * field declaration.
 */
public EmergencyRequest(String senderId,String senderName,String senderPhoto,String senderLatitude,String senderLongitude,String sendTime,String dismissed) {
        this.senderId=senderId;
        this.senderName=senderName;
        this.senderPhoto=senderPhoto;
        this.senderLatitude=senderLatitude;
        this.senderLongitude=senderLongitude;
        this.sendTime=sendTime;
        this.dismissed=dismissed;

        }
        }
