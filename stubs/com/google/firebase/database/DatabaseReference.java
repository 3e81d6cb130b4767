// Stand-in for Firebase Realtime Database references: a node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final String key;
    private final DatabaseReference parent;
    private final Map<String, DatabaseReference> children = new LinkedHashMap<>();
    private final List<ChildEventListener> listeners = new ArrayList<>();
    private Map<String, Object> value;

    DatabaseReference(String key, DatabaseReference parent) {
        this.key = key;
        this.parent = parent;
    }

    public DatabaseReference child(String path) {
        DatabaseReference node = this;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            DatabaseReference next = node.children.get(part);
            if (next == null) {
                next = new DatabaseReference(part, node);
                node.children.put(part, next);
            }
            node = next;
        }
        return node;
    }

    /**
     * Existing children are reported synchronously inside this call, whereas Firebase delivers
     * them later on the main thread.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        for (DatabaseReference c : new ArrayList<>(children.values())) {
            if (c.value != null) {
                listener.onChildAdded(new DataSnapshot(c.key, c.value), null);
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike Firebase, which also maps public fields and boolean "is" getters, only public
     * no-argument "get" methods are read here; listeners run at once, and the previous sibling key
     * is always null.
     */
    public void setValue(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String n = m.getName();
                if (n.startsWith("get") && n.length() > 3 && !n.equals("getClass") && m.getParameterTypes().length == 0) {
                    Object v = m.invoke(bean);
                    if (v != null) {
                        map.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), v);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        boolean added = value == null;
        value = map;
        if (parent == null) {
            return;
        }
        for (ChildEventListener l : new ArrayList<>(parent.listeners)) {
            if (added) {
                l.onChildAdded(new DataSnapshot(key, map), null);
            } else {
                l.onChildChanged(new DataSnapshot(key, map), null);
            }
        }
    }

    public void removeValue() {
        if (value == null) {
            return;
        }
        DataSnapshot old = new DataSnapshot(key, value);
        value = null;
        if (parent != null) {
            for (ChildEventListener l : new ArrayList<>(parent.listeners)) {
                l.onChildRemoved(old);
            }
        }
    }
}
