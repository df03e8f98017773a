// Stand-in for React Native's ViewManager (see README: React Native can't run on this JVM).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import javax.annotation.Nullable;

/** Creates the native views that JavaScript mounts under getName(), and takes their commands. */
public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Called by the host when JavaScript mounts a view of this kind. */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Called by the host when JavaScript unmounts a view of this kind. */
    public void onDropViewInstance(T view) {
    }

    /** A command that JavaScript dispatches to a mounted view. */
    public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {
    }
}
