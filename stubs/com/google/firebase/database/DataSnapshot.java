package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replacement for firebase-database's DataSnapshot (not served): the data at one location of the
 * in-process database at one moment.
 */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** null, String, Long (whole numbers), Double, Boolean, HashMap or ArrayList (keys 0..n). */
    public Object getValue() {
        return Mapper.toJava(node);
    }

    public <T> T getValue(Class<T> type) {
        return (T) Mapper.convert(node, type);
    }

    public DataSnapshot child(String path) {
        List<String> keys = Nodes.segments(path);
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), Nodes.get(node, keys));
    }

    public boolean exists() {
        return node != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : Nodes.children(node).entrySet()) {
            children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return Nodes.children(node).size();
    }
}
