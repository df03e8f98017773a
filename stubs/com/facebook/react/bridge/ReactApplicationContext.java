// Stand-in for React Native's ReactApplicationContext (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

import android.content.Context;

/** The application-wide React context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
