// Stand-in for React Native's JavaScriptModule (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

/** An interface whose calls run on the JavaScript side. */
public interface JavaScriptModule {
}
