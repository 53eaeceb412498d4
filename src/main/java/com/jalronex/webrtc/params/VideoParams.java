/*
 * Holds video capture and encoding settings as plain fields with getters and setters, with
 * defaults of 960x540 at 15 frames per second, bitrate 256 and the H264 codec. Video, hardware
 * encoding, Camera2 and capture-to-texture start on, while FlexFEC, loopback and tracing start
 * off. The setters store values as given, with no check of range or codec name.
 */
package com.jalronex.webrtc.params;

public class VideoParams {
    /**
     * The codec names are public static and not final, so any code can reassign them.
     */
    public static String CODEC_VP8 = "VP8";
    public static String CODEC_VP9 = "VP9";
    public static String CODEC_H264 = "H264";

    private boolean videoenabled = true;
    /**
     * The default height and width, 540 and 960, keep a 16:9 frame because 960 / 540 = 1.78. The
     * setters change each one alone, so the ratio holds only if callers keep it.
     */
    private int videoHeight = 540;
    private int videoWidth = 960;
    private int videoFPS = 15;
    private int videoBitrate = 256;
    /**
     * The default reads CODEC_H264 when each object is built, so if that field is reassigned
     * first, later objects start with the new value.
     */
    private String videoCodec = CODEC_H264;
    private boolean hardwareEncoding = true;
    private boolean flexFEC = false;

    private boolean enabledLoopback = false;
    private boolean enabledTracing = false ;
    private boolean enabledCamera2 = true ;
    private boolean enabledCapturetoTexture = true ;

    public VideoParams(){

    }
    // Getters
    public boolean isVideoenabled() {
        return this.videoenabled;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoFPS() {
        return this.videoFPS;
    }

    public int getVideoBitrate() {
        return this.videoBitrate;
    }

    public String getVideoCodec() {
        return this.videoCodec;
    }

    public boolean isHardwareEncoding() {
        return this.hardwareEncoding;
    }

    public boolean isFlexFEC() {
        return this.flexFEC;
    }

    public boolean isEnabledLoopback() {
        return this.enabledLoopback;
    }

    public boolean isEnabledTracing() {
        return this.enabledTracing;
    }

    public boolean isEnabledCamera2() {
        return this.enabledCamera2;
    }

    public boolean isEnabledCapturetoTexture() {
        return this.enabledCapturetoTexture;
    }

    // Setters

    public void setVideoenabled(boolean videoenabled) {
        this.videoenabled = videoenabled;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setHardwareEncoding(boolean hardwareEncoding) {
        this.hardwareEncoding = hardwareEncoding;
    }

    public void setFlexFEC(boolean flexFEC) {
        this.flexFEC = flexFEC;
    }

    public void setEnabledLoopback(boolean enabledLoopback) {
        this.enabledLoopback = enabledLoopback;
    }

    public void setEnabledTracing(boolean enabledTracing) {
        this.enabledTracing = enabledTracing;
    }

    public void setEnabledCamera2(boolean enabledCamera2) {
        this.enabledCamera2 = enabledCamera2;
    }

    public void setEnabledCapturetoTexture(boolean enabledCapturetoTexture) {
        this.enabledCapturetoTexture = enabledCapturetoTexture;
    }
}
