// Stand-in for the Google Maps SDK's OnMapReadyCallback (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps;

/** Receives the map once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
