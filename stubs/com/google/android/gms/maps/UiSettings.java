// Stand-in for the Google Maps SDK's UiSettings (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps;

/** The map's gesture settings. This stand-in knows only taps and drags, so there is no tilt or rotate gesture to turn off. */
public final class UiSettings {
    UiSettings() {}

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
