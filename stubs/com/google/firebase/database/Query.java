package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for firebase-database's Query (not served): a location of the in-process database,
 * optionally limited to its last children. Children are always in key order (no priorities here).
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final int limitLast;

    Query(FirebaseDatabase db, List<String> path, int limitLast) {
        this.db = db;
        this.path = path;
        this.limitLast = limitLast;
    }

    public Query orderByKey() {
        return new Query(db, path, limitLast);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, limit);
    }

    /** Fires with the current value, then after every change at or below this location. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener);
        return listener;
    }

    /** Fires once, with the data as it was when registered. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.once(this, listener);
    }

    /** onChildAdded for every existing child, then added/changed/removed as the children change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(listener);
    }

    Object view(Object root) {
        Object node = Nodes.get(root, path);
        if (limitLast <= 0 || !(node instanceof TreeMap) || ((TreeMap) node).size() <= limitLast) return node;
        TreeMap<String, Object> last = new TreeMap<>(Nodes.KEY_ORDER);
        for (String key : ((TreeMap<String, Object>) node).descendingKeySet()) {
            if (last.size() == limitLast) break;
            last.put(key, ((TreeMap) node).get(key));
        }
        return last;
    }

    void deliver(Object listener, Object before, Object after) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (listener instanceof ValueEventListener) {
            ((ValueEventListener) listener).onDataChange(new DataSnapshot(key, after));
            return;
        }
        ChildEventListener children = (ChildEventListener) listener;
        Map<String, Object> old = Nodes.children(before), now = Nodes.children(after);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) children.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
        }
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            Object was = old.get(e.getKey());
            if (was == null) {
                children.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
            } else if (!was.equals(e.getValue())) {
                children.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), previous);
            }
            previous = e.getKey();
        }
    }
}
