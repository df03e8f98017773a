// Stand-in for React Native's PermissionAwareActivity (see README: React Native can't run on this JVM).
package com.facebook.react.modules.core;

/** An activity that asks the user for permissions and hands the answer to a listener. */
public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
