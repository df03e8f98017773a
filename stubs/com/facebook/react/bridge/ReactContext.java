// Stand-in for React Native's ReactContext (see README: React Native can't run on this JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.annotation.Nullable;

/**
 * The context React Native hands to native code: the current activity, and the JavaScript
 * modules, whose calls go to the JS side that the host installed with initializeWithJS.
 */
public class ReactContext extends ContextWrapper {
    private @Nullable Activity currentActivity;
    private @Nullable InvocationHandler jsSide;

    public ReactContext(Context base) {
        super(base);
    }

    /** The host hands in its JS side: each call on a JavaScript module reaches it. */
    public void initializeWithJS(InvocationHandler js) {
        jsSide = js;
    }

    /** The host's activity came to the foreground. */
    public void onHostResume(@Nullable Activity activity) {
        currentActivity = activity;
    }

    public @Nullable Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsSide == null) {
            throw new IllegalStateException("No JS side installed: " + jsInterface.getName());
        }
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, jsSide));
    }
}
