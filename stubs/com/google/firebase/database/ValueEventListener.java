package com.google.firebase.database;

/** Replacement for firebase-database's ValueEventListener (not served). */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called by the in-process database, which cannot refuse a read. */
    void onCancelled(DatabaseError error);
}
