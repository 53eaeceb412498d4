/*
 * Holds the fields of a join record; most have only getters, so they keep their defaults ("" for
 * the strings, 0 for bandwidth) unless something outside these methods writes them. Only id and
 * ismyroom have setters, and ismyroom starts false.
 */
package com.jalronex.webrtc.json;

public class JoinedJson {
    private String callid  = "";
    private String confid  = "";
    private String displayname  = "";
    private String domainid = "";
    private String id  = "";
    private boolean ismyroom ;
    private String nbf  = "";
    private String room = "";
    private String uid  = "";
    private String uimg = "";
    private int bandwidth = 0;

    public JoinedJson(){
        this.ismyroom = false;
    }

    // GETTERS
    public int getBandwidth() {
        return this.bandwidth;
    }

    public String getCallid() {
        return this.callid;
    }

    public String getConfid() {
        return this.confid;
    }

    public String getDisplayname() {
        return this.displayname;
    }

    public String getDomainid() {
        return this.domainid;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The getter has no "get" or "is" prefix, so callers use exactly ismyroom().
     */
    public boolean ismyroom() {
        return this.ismyroom;
    }
    public void setIsmyroom(boolean ismyroom) {
        this.ismyroom = ismyroom;
    }

    public String getNbf() {
        return this.nbf;
    }

    public String getRoom() {
        return this.room;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUimg() {
        return this.uimg;
    }
}
