// Stand-in for React Native's SimpleViewManager (see README: React Native can't run on this JVM).
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager for views without children managed by React Native. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
