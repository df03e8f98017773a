// Stand-in for React Native's PermissionListener (see README: React Native can't run on this JVM).
package com.facebook.react.modules.core;

/** Receives the result of a permission request made through a PermissionAwareActivity. */
public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
