/*
 * Holds one ICE candidate as three plain fields. setICECandidate copies them out of an
 * IceCandidate, and getICECandidate builds a new IceCandidate from them on each call.
 */
package com.jalronex.webrtc.json;

import org.webrtc.IceCandidate;

public class CandidateData {
    private String candidate    = "";
    private int sdpMLineIndex   = 0;
    private String sdpMid       = "";

    public CandidateData(){

    }

    // Getters
    public IceCandidate getICECandidate(){
        return new IceCandidate(sdpMid, sdpMLineIndex, candidate);
    }
    // Setters

    public void setICECandidate(IceCandidate iceCandidate){
        this.candidate = iceCandidate.sdp;
        this.sdpMLineIndex = iceCandidate.sdpMLineIndex;
        this.sdpMid = iceCandidate.sdpMid;
    }
}
