package com.google.firebase.database;

/** Replacement for firebase-database's DatabaseException (not served): bad keys, paths or values. */
public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
