/*
 * Groups the state kept for one peer connection: its fixed id, SDP and connection observers,
 * signaling parameters, local stream, factory, bandwidth, display name, context and two mode
 * flags. Every field except id has a plain getter and setter. The constructor sets defaults for
 * most fields, while the observers, signaling parameters and factory stay null until their setters
 * run.
 */
package com.jalronex.webrtc.json;

import android.content.Context;

import com.jalronex.webrtc.params.SignalingParameters;
import com.jalronex.webrtc.utils.PeerConnectionClient;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;

public class Client {
    private String id;
    /**
     * The observer types are nested in PeerConnectionClient, so a Client stores the callbacks for
     * its own connection.
     */
    private PeerConnectionClient.SDPObserver sdpObserver;
    private PeerConnectionClient.PCObserver pcObserver;
    private SignalingParameters signallingParams;
    private MediaStream mLocalStream;
    private PeerConnectionFactory factory;
    /**
     * Starts at 256; the setter stores any int as given, with no range check.
     */
    private int bandwidth;
    private boolean isMCU;
    private String displyName;
    private Context mContext;
    private boolean isContentSharing;

    /**
     * The id is set only here, since it has no setter, so it stays fixed for the object's life.
     * The other defaults are an empty name, 256 bandwidth, both flags false, and a null stream and
     * context.
     */
    public Client(String id) {
        this.id = id;
        this.displyName = "";
        this.bandwidth = 256;
        this.mLocalStream = null;
        this.isMCU = false;
        this.mContext = null;
        this.isContentSharing = false;
    }

    public String getId() {
        return this.id;
    }

    public PeerConnectionClient.SDPObserver getSdpObserver() {
        return sdpObserver;
    }

    public void setSdpObserver(PeerConnectionClient.SDPObserver sdpObserver) {
        this.sdpObserver = sdpObserver;
    }

    public PeerConnectionClient.PCObserver getPcObserver() {
        return pcObserver;
    }

    public void setPcObserver(PeerConnectionClient.PCObserver pcObserver) {
        this.pcObserver = pcObserver;
    }

    public SignalingParameters getSignallingParams() {
        return signallingParams;
    }

    public void setSignallingParams(SignalingParameters signallingParams) {
        this.signallingParams = signallingParams;
    }

    public MediaStream getmLocalStream() {
        return mLocalStream;
    }

    public void setmLocalStream(MediaStream mLocalStream) {
        this.mLocalStream = mLocalStream;
    }

    public PeerConnectionFactory getFactory() {
        return factory;
    }

    public void setFactory(PeerConnectionFactory factory) {
        this.factory = factory;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public boolean isMCU() {
        return isMCU;
    }

    public void setMCU(boolean MCU) {
        isMCU = MCU;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isContentSharing() {
        return isContentSharing;
    }

    public void setContentSharing(boolean contentSharing) {
        isContentSharing = contentSharing;
    }

    public String getDisplyName() {
        return displyName;
    }

    public void setDisplyName(String displyName) {
        this.displyName = displyName;
    }
}
