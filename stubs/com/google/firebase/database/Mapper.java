package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the in-process replacement of firebase-database: turns Java values (Map, List, String,
 * Number, Boolean, beans) into tree nodes and back. Beans are read and written through public fields
 * and public getters/setters, also on package-private classes; null properties are not written; keys
 * with no matching property are ignored. Whole numbers are kept as Long, others as Double.
 */
class Mapper {

    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            if (!(value instanceof Double || value instanceof Float)) return ((Number) value).longValue();
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        TreeMap<String, Object> map = new TreeMap<>(Nodes.KEY_ORDER);
        if (value instanceof Map) {
            // A key that is not a String fails here with ClassCastException, where the library
            // throws DatabaseException.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(map, (String) e.getKey(), e.getValue());
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) put(map, String.valueOf(i++), item);
        } else {
            // Enums go through bean properties here too, while the library writes an enum as its
            // name.
            Map<String, AccessibleObject> getters = properties(value.getClass(), true);
            if (getters.isEmpty()) {
                throw new DatabaseException("No properties to serialize found on class " + value.getClass().getName());
            }
            for (Map.Entry<String, AccessibleObject> e : getters.entrySet()) {
                try {
                    AccessibleObject m = e.getValue();
                    put(map, e.getKey(), m instanceof Field ? ((Field) m).get(value) : ((Method) m).invoke(value));
                } catch (ReflectiveOperationException ex) {
                    throw new DatabaseException("Could not read property " + e.getKey() + ": " + ex);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(TreeMap<String, Object> map, String key, Object value) {
        Nodes.checkKey(key);
        Object node = toNode(value);
        if (node != null) map.put(key, node);
    }

    /** A node as plain Java: HashMap, ArrayList (for keys 0..n), String, Long, Double, Boolean. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = Nodes.asInt(key);
            max = i == null || i < 0 || max == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toJava(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) result.put(e.getKey(), toJava(e.getValue()));
        return result;
    }

    /** A node as the given type: String, Boolean, a number type, Map, List, Object or a bean. */
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Class<?> raw = args != null ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (raw == Object.class) return toJava(node);
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (raw == String.class ? node instanceof String : node instanceof Boolean) return node;
            throw mismatch(node, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(node instanceof Number)) throw mismatch(node, raw);
            Number n = (Number) node;
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            // A Double asked for as an int or long fails here, while the library truncates it when
            // it fits the range.
            if (n instanceof Long && (raw == Long.class || raw == long.class)) return n;
            if (n instanceof Long && (raw == Integer.class || raw == int.class) && n.longValue() == n.intValue()) {
                return n.intValue();
            }
            throw mismatch(node, raw);
        }
        if (!(node instanceof Map)) throw mismatch(node, raw);
        Map<String, Object> map = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(raw)) {
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                result.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> result = new ArrayList<>();
            for (Object child : map.values()) result.add(convert(child, args != null ? args[0] : Object.class));
            return result;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<String, AccessibleObject> setters = properties(raw, false);
            for (Map.Entry<String, Object> e : map.entrySet()) {
                // A key with no property is skipped silently, where the library logs a warning
                // unless the class has IgnoreExtraProperties.
                AccessibleObject m = setters.get(e.getKey());
                if (m instanceof Field) {
                    ((Field) m).set(bean, convert(e.getValue(), ((Field) m).getGenericType()));
                } else if (m != null) {
                    ((Method) m).invoke(bean, convert(e.getValue(), ((Method) m).getGenericParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Could not deserialize object of class " + raw.getName() + ": " + ex);
        }
    }

    private static DatabaseException mismatch(Object node, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + type.getName());
    }

    /** Property name -> public field, getter (getX/isX) or setter (setX); methods win over fields. */
    private static Map<String, AccessibleObject> properties(Class<?> type, boolean getters) {
        Map<String, AccessibleObject> result = new LinkedHashMap<>();
        for (Field f : type.getFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                f.setAccessible(true);
                result.put(f.getName(), f);
            }
        }
        for (Method m : type.getMethods()) {
            String name = m.getName();
            int prefix = name.startsWith("is") && getters && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? 2
                    : name.startsWith(getters ? "get" : "set") ? 3 : 0;
            if (prefix == 0 || name.length() == prefix || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class
                    || m.getParameterTypes().length != (getters ? 0 : 1) || (getters && m.getReturnType() == void.class)) {
                continue;
            }
            char[] chars = name.substring(prefix).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
            m.setAccessible(true);
            result.put(new String(chars), m);
        }
        return result;
    }
}
