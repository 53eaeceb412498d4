package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for firebase-auth's FirebaseAuth (the sign-in service is not rebuilt): holds the signed-in
 * user of this app process. Nobody is signed in when the app starts; FirebaseUI's stand-in sign-in
 * screen signs a user in.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void updateCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
