// Stand-in for React Native's ReadableMap (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map of values passed between Java and JavaScript. */
public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
