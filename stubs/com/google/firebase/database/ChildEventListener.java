package com.google.firebase.database;

/**
 * Replacement for firebase-database's ChildEventListener (not served). previousChildName is the key
 * of the child before this one in key order (null for the first). With no priorities, children never
 * move, and the in-process database never cancels.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
