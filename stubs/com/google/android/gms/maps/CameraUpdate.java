// Stand-in for the Google Maps SDK's CameraUpdate (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a target (at a zoom, or keeping the zoom), or to fit bounds in the view. */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Where the camera ends up from current, in a view of width x height px. */
    CameraPosition resolve(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, zoom == null ? current.zoom : zoom);
        }
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0: the view has not been laid out yet");
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double fit = Math.min((width - 2.0 * padding) / ((east - west) * 256), (height - 2.0 * padding) / ((south - north) * 256));
        return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2), (float) (Math.log(fit) / Math.log(2)));
    }
}
