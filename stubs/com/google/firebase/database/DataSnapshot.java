// Stand-in for Firebase Realtime Database snapshots: a node's key and its stored field map.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Map<String, Object> value;

    DataSnapshot(String key, Map<String, Object> value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> type) {
        try {
            T bean = type.getConstructor().newInstance();
            // Only one-argument setters get values, unconverted; Firebase also sets public fields
            // and converts numeric types.
            for (Method m : type.getMethods()) {
                String n = m.getName();
                if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1) {
                    String field = Character.toLowerCase(n.charAt(3)) + n.substring(4);
                    if (value.containsKey(field)) {
                        m.invoke(bean, value.get(field));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
