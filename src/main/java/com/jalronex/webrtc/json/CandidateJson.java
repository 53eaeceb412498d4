/*
 * Carries one ICE candidate message between peers. A new object starts with empty from and to
 * strings and its own CandidateData, and data has a getter but no setter.
 */
package com.jalronex.webrtc.json;

/**
 * Wire form of ice and screenice, {"from":..,"to":..,"data":{"candidate":..,"sdpMLineIndex":..,"sdpMid":..}},
 * and of stopshare, {"from":..}.
 */
public class CandidateJson {
    private String from = "";
    private String to = "";
    private CandidateData data = new CandidateData();

    public CandidateData getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
