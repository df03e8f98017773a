// Stand-in for React Native's WritableMap (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

/** A map that native code fills for JavaScript. */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
