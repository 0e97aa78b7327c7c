// Stand-in for Firebase Realtime Database (no registry here serves it): one in-memory tree per
// process stands for the server. Objects are stored as maps of their bean properties, integral
// numbers as Long; writing null removes a node. Listeners are told at once, and value listeners
// again after every later write that touches their path, until they are removed.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private Object root;
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void write(String path, Object value) {
        root = put(root, keys(path), 0, toData(value));
        for (Map.Entry<String, ValueEventListener> listener : new ArrayList<>(listeners)) {
            if (under(listener.getKey(), path) || under(path, listener.getKey())) {
                // Listeners are called synchronously inside setValue here, while the Firebase SDK
                // delivers value events asynchronously on the main thread.
                listener.getValue().onDataChange(read(listener.getKey()));
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        if (!once) {
            listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        }
        // The first snapshot is also given before listen returns, while the Firebase SDK sends it
        // later and asynchronously.
        listener.onDataChange(read(path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleEntry<>(path, listener));
    }

    private DataSnapshot read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(copy(node));
    }

    private static boolean under(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toData(entry.getValue()));
            }
        } else {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                        && getter.getDeclaringClass() != Object.class) {
                    try {
                        map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toData(getter.invoke(value)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        map.values().removeIf(v -> v == null);
        return map.isEmpty() ? null : map;
    }
}
