// Stand-in for the Google Maps SDK's PolylineOptions (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** The points of a new polyline. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
