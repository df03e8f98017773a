// Stand-in for React Native's ReadableArray (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array of arguments from JavaScript. JS numbers arrive as Double. */
public interface ReadableArray {
    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ArrayList<Object> toArrayList();
}
