package com.google.firebase.storage;

/**
 * Replacement for firebase-storage's FirebaseStorage (not served): files are kept on this device,
 * under the app's files dir.
 */
public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
