// Stand-in for the Google Maps SDK's Projection (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels for one camera position and view size: Web Mercator, the world 256 px wide at zoom
 * 0 and twice as wide at each zoom level, the camera target at the centre of the view.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.scale = 256 * Math.pow(2, camera.zoom);
        this.centerX = x(camera.target.longitude) * scale;
        this.centerY = y(camera.target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    /** Longitude as a fraction of the world's width, from its west edge. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from its north edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double clampedY = Math.max(0, Math.min(1, y));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY)))), x * 360 - 180);
    }

    /** The screen point of a position, on the copy of the world nearest the view's centre. */
    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * scale - centerX;
        dx -= scale * Math.floor(dx / scale + 0.5);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + y(location.latitude) * scale - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng((centerX + point.x - width / 2.0) / scale, (centerY + point.y - height / 2.0) / scale);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, height));
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        if (width >= scale) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, Math.nextDown(180.0));
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
