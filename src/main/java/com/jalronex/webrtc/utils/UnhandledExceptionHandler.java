/*
 * As an uncaught-exception handler, it logs the thread name and stack trace, then posts a dialog
 * to the activity's UI thread, since the failing thread may be any thread. The dialog cannot be
 * cancelled, so its Exit button, which ends the process with status 1, is the only way out.
 */
package com.jalronex.webrtc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Shows an uncaught exception's stack trace in a dialog over the activity; its button ends the process.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "WebRTCUncaughtException";
    private final Activity activity;

    public UnhandledExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable e) {
        // The trace is built once and used for both the log and the dialog.
        final String trace = Log.getStackTraceString(e);
        Log.e(TAG, "Uncaught exception in " + thread.getName() + "\n" + trace);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Fatal error: " + e)
                        .setMessage(trace)
                        .setCancelable(false)
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                System.exit(1);
                            }
                        }).show();
            }
        });
    }
}
