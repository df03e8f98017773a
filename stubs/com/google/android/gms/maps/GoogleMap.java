// Stand-in for the Google Maps SDK's GoogleMap (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The map of a MapView: it keeps the markers, polylines and camera, draws a plain background in
 * the map type's colour with the polylines and markers on it, and reports taps and camera moves.
 * Camera moves run on the main thread after the call returns. There are no tiles, info windows,
 * marker drags or my-location layer.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view::invalidate);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera on the main thread after this returns: move started (the app's own
     * animation), move, idle, then the callback's onFinish. A move to where the camera already is
     * reports only onFinish. A newer animation cancels one that has not run yet.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition resolved = update.resolve(camera, view.getWidth(), view.getHeight());
        float zoom = Float.isNaN(resolved.zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, resolved.zoom));
        CameraPosition to = new CameraPosition(resolved.target, zoom);
        if (pendingAnimation != null) {
            mainHandler.removeCallbacks(pendingAnimation);
            if (pendingCallback != null) {
                pendingCallback.onCancel();
            }
        }
        pendingCallback = callback;
        pendingAnimation = () -> {
            pendingAnimation = null;
            if (!to.equals(camera)) {
                moveTo(to, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                cameraIdle();
            }
            if (callback != null) {
                callback.onFinish();
            }
        };
        mainHandler.post(pendingAnimation);
    }

    /** Hands over, on the main thread, what the view shows. */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** Moves the camera; a reason other than 0 starts a move first. */
    private void moveTo(CameraPosition to, int reason) {
        if (reason != 0 && onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = to;
        view.invalidate();
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    private void cameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** After the view's first layout: the map has loaded and the camera is idle. */
    void loaded() {
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.onMapLoaded();
        }
        cameraIdle();
    }

    private List<Marker> markersBottomUp() {
        List<Marker> sorted = new ArrayList<>(markers);
        sorted.sort(Comparator.comparing(Marker::getZIndex));
        return sorted;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? 0xFF2E4A3A : 0xFFE9E5DC);
        Projection projection = getProjection();
        for (Polyline polyline : polylines) {
            polyline.draw(canvas, projection);
        }
        for (Marker marker : markersBottomUp()) {
            marker.draw(canvas, projection);
        }
    }

    /** A tap goes to the top-most marker whose icon covers it, else to the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> bottomUp = markersBottomUp();
        for (int i = bottomUp.size() - 1; i >= 0; i--) {
            if (bottomUp.get(i).covers(projection, x, y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(bottomUp.get(i));
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** A drag moves the map with the finger: the camera's target moves the other way. */
    void drag(float dx, float dy, boolean first) {
        Point center = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
        CameraPosition to = new CameraPosition(getProjection().fromScreenLocation(center), camera.zoom);
        moveTo(to, first ? OnCameraMoveStartedListener.REASON_GESTURE : 0);
    }

    void dragEnded() {
        cameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
