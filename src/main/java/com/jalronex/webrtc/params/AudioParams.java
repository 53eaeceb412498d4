/*
 * Holds audio settings as a codec name, a bitrate and seven boolean switches, read and written
 * through plain getters and setters. The setters store values as given, with no check against the
 * codec constants or any bitrate range.
 */
package com.jalronex.webrtc.params;

public class AudioParams {
    /**
     * These codec names are public static and not final, so any code can reassign them. The
     * audioCodec default below is its own "opus" literal, so it does not change when this constant
     * does.
     */
    public static String AUDIO_CODEC_OPUS = "opus";
    public static String AUDIO_CODEC_ISAC = "ISAC";
    private String audioCodec = "opus";
    /**
     * Defaults to 8; no unit is set here, so callers must agree on one.
     */
    private int audioBitrate = 8;

    /**
     * All seven processing switches start false, so each feature stays off unless a setter turns
     * it on.
     */
    private boolean enabledAudioProcessing = false;
    private boolean enabledAECDump = false;
    private boolean enabledOpenSLES = false;
    private boolean enabledBuiltInAGC = false;
    private boolean enabledBuiltInAEC = false;
    private boolean enabledBuiltInNS = false;
    private boolean enabledLevelControl = false;

    public AudioParams(){

    }

    // Getters


    public String getAudioCodec() {
        return this.audioCodec;
    }

    public int getAudioBitrate() {
        return this.audioBitrate;
    }

    public boolean isEnabledAudioProcessing() {
        return this.enabledAudioProcessing;
    }

    public boolean isEnabledAECDump() {
        return this.enabledAECDump;
    }

    public boolean isEnabledOpenSLES() {
        return this.enabledOpenSLES;
    }

    public boolean isEnabledBuiltInAGC() {
        return this.enabledBuiltInAGC;
    }

    public boolean isEnabledBuiltInAEC() {
        return this.enabledBuiltInAEC;
    }

    public boolean isEnabledBuiltInNS() {
        return this.enabledBuiltInNS;
    }

    public boolean isEnabledLevelControl() {
        return this.enabledLevelControl;
    }

    // Setters

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setEnabledAudioProcessing(boolean enabledAudioProcessing) {
        this.enabledAudioProcessing = enabledAudioProcessing;
    }

    public void setEnabledAECDump(boolean enabledAECDump) {
        this.enabledAECDump = enabledAECDump;
    }

    public void setEnabledOpenSLES(boolean enabledOpenSLES) {
        this.enabledOpenSLES = enabledOpenSLES;
    }

    public void setEnabledBuiltInAGC(boolean enabledBuiltInAGC) {
        this.enabledBuiltInAGC = enabledBuiltInAGC;
    }

    public void setEnabledBuiltInAEC(boolean enabledBuiltInAEC) {
        this.enabledBuiltInAEC = enabledBuiltInAEC;
    }

    public void setEnabledBuiltInNS(boolean enabledBuiltInNS) {
        this.enabledBuiltInNS = enabledBuiltInNS;
    }

    public void setEnabledLevelControl(boolean enabledLevelControl) {
        this.enabledLevelControl = enabledLevelControl;
    }
}
