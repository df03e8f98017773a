// Stand-in for React Native's NativeModule (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

/** A module that JavaScript can call. */
public interface NativeModule {
}
