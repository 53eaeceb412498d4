package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for firebase-database's DatabaseReference (not served): a path in the in-process
 * database that can be written.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, 0);
    }

    /** A location below this one; the path may hold several keys split by "/". */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(Nodes.segments(pathString));
        return new DatabaseReference(db, child);
    }

    /** A new child with a unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public void setValue(Object value) {
        db.write(path, Mapper.toNode(value), null, this);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(path, Mapper.toNode(value), listener, this);
    }

    public void removeValue() {
        db.write(path, null, null, this);
    }
}
