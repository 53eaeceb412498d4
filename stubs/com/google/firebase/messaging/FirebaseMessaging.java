package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for firebase-messaging's FirebaseMessaging (the push service is not rebuilt): topic
 * subscriptions are only logged, as no push message reaches this app.
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribed to " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i(TAG, "unsubscribed from " + topic);
    }
}
