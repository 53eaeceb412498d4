/*
 * Carries one attendance entry (recipient, presence, image and display name) filled only through
 * setters; displayname starts null while the other three start empty.
 */
package com.jalronex.webrtc.json;

public class AttendanceJson {
    private String to       = "";
    private String present  = "";
    private String uimg     = "";
    private String displayname;

    // SETTERS

    public void setTo(String to) {
        this.to = to;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public void setUimg(String uimg) {
        this.uimg = uimg;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }
}
