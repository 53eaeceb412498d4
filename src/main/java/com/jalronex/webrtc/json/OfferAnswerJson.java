/*
 * Carries one session description message between peers, along with the sender's display name.
 * Every field of a new object starts non-null, as an empty string or a fresh SdpData.
 */
package com.jalronex.webrtc.json;

/**
 * Wire form of offer, answer, screenoffer and screenanswer:
 * {"from":..,"to":..,"displayname":..,"data":{"sdp":..,"type":"offer"|"answer"}}.
 */
public class OfferAnswerJson {
    private String from = "";
    private String to = "";
    private String displayname = "";
    private SdpData data = new SdpData();

    /**
     * This is the getter for data, named getmData. Since data has no setter, the object returned
     * here is the only one this message holds.
     */
    public SdpData getmData() {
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

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }
}
