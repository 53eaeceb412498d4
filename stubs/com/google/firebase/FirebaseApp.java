package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for firebase-common's FirebaseApp (not served): the default app of this process. It holds
 * the running Application, and the database, auth and storage replacements keep their state per app,
 * so a new Application (a new process, or a new Robolectric test) starts with empty state.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (instance == null || instance.context != current) {
            instance = new FirebaseApp(current);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
