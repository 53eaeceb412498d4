package com.google.firebase.database;

/**
 * Replacement for firebase-database's DatabaseError (not served). The in-process database never
 * fails, so none is ever made: listeners' onCancelled is not called and CompletionListener gets null.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
