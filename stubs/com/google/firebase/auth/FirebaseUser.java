package com.google.firebase.auth;

import android.net.Uri;

/** Stand-in for firebase-auth's FirebaseUser (not served): a signed-in account. */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    /**
     * This constructor is public, unlike the library, where FirebaseUser is abstract.
     */
    public FirebaseUser(String uid, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** null for an e-mail account. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
