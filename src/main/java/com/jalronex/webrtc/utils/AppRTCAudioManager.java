/*
 * Saves the mode, speakerphone and mute settings in start(), switches to communication mode, and
 * puts those settings back in stop(). Both methods are guarded by running, so a repeated call does
 * nothing. The chosen device is kept in selectedDevice and applied whenever the manager is
 * running. Each time it is applied, the choice and the devices found are reported to the listener
 * passed to start().
 */
package com.jalronex.webrtc.utils;

import android.content.Context;
import android.media.AudioManager;

import java.util.EnumSet;
import java.util.Set;

/**
 * Audio routing of a call: while started, the AudioManager is in communication mode with audio focus,
 * and the speakerphone is on exactly when SPEAKER_PHONE is the selected device. stop() restores what
 * start() found.
 */
public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private boolean running = false;
    private int savedMode;
    private boolean savedSpeakerphone;
    private boolean savedMicrophoneMute;

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) {
            return;
        }
        events = audioManagerEvents;
        // These are captured before any change so that stop() can restore them.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        // running is set before the choice is applied, so a device picked earlier through
        // selectAudioDevice takes effect now.
        running = true;
        applySelectedDevice();
    }

    public void stop() {
        if (!running) {
            return;
        }
        // running is cleared first, so a second stop() returns at once and selectAudioDevice only
        // records its choice until the next start().
        running = false;
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        events = null;
    }

    /** May be called before start(); the choice is applied once started. */
    public void selectAudioDevice(AudioDevice device) {
        selectedDevice = device;
        if (running) {
            applySelectedDevice();
        }
    }

    private void applySelectedDevice() {
        // Any choice other than SPEAKER_PHONE, including WIRED_HEADSET and NONE, just turns the
        // speakerphone off.
        audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKER_PHONE);
        if (events != null) {
            // Speakerphone and earpiece are always listed; with a wired headset plugged in, the
            // set is {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE}.
            Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE);
            if (audioManager.isWiredHeadsetOn()) {
                available.add(AudioDevice.WIRED_HEADSET);
            }
            events.onAudioDeviceChanged(selectedDevice, available);
        }
    }
}
