/*
 * Holds an SDP body and its type as raw text, and turns the text into a SessionDescription.Type
 * when read.
 */
package com.jalronex.webrtc.json;

import org.webrtc.SessionDescription;

public class SdpData {
    private String sdp  = "";
    private String type = "";

    public SdpData(){

    }

    // Getters
    public String getSdp() {
        return this.sdp;
    }
    /**
     * The match is exact and case-sensitive: "answer" gives ANSWER and "offer" gives OFFER, but
     * "OFFER", the default "" and any other value give PRANSWER.
     */
    public SessionDescription.Type getType () {
        SessionDescription.Type mType;
        if( this.type.equals("answer") )
            mType = SessionDescription.Type.ANSWER ;
        else if(this.type.equals("offer") )
            mType = SessionDescription.Type.OFFER;
        else
            mType = SessionDescription.Type.PRANSWER;
        return mType;
    }

    // Setters

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }
    public void setType(String type) {
        this.type = type;
    }
}
