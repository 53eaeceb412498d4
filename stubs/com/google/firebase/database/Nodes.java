package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the in-process replacement of firebase-database: the JSON tree. A node is null (absent), a
 * leaf (String, Long, Double, Boolean) or a TreeMap of child nodes in key order. Trees are never
 * changed in place: a write builds new maps along its path, so a snapshot keeps the data it was
 * taken with.
 */
class Nodes {

    /** Keys that read as 32-bit integers come first, in numeric order; then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static void checkKey(String key) {
        if (key == null || key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    /** Splits a path on "/" (leading, trailing and double slashes ignored) and checks each key. */
    static List<String> segments(String path) {
        if (path == null) throw new DatabaseException("Invalid path: null");
        List<String> result = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            checkKey(key);
            result.add(key);
        }
        return result;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    /** Returns a new tree with the node at path[from..] replaced by value (null removes it). */
    static Object set(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        String key = path.get(from);
        Object child = set(map.get(key), path, from + 1, value);
        if (child == null) map.remove(key); else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
    }
}
