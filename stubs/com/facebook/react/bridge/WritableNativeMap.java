// Stand-in for React Native's WritableNativeMap (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The WritableMap that native code creates; kept in a Java map here instead of native memory. */
public class WritableNativeMap implements WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
