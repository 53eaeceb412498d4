package com.jalronex.webrtc.utils;

/**
 * Receives the library's log lines (the host activity implements it).
 */
public interface OnLoggerInterface {
    void onLog(String message);
}
