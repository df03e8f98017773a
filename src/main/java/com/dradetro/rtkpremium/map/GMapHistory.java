package com.dradetro.rtkpremium.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dradetro.rtkpremium.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * React Native view manager for a history map. One instance keeps a single GoogleMap, point list
 * and marker set, so the fields always describe the most recently created view.
 */
public class GMapHistory extends SimpleViewManager<MapView> implements OnMapReadyCallback {

    // Marker bitmaps — cached after first load to avoid repeated resize
    private Bitmap cachedResized = null;
    private Bitmap cachedResizedHighlight = null;

    // Snapshot readiness — set true on onMapLoadedCallback, false on camera move start.
    private boolean isSnapshotReady = false;
    private int snapshotRetryCount = 0;
    /**
     * 10 retries, 150 ms apart, wait at most about 1.5 s for the map to settle before a snapshot
     * request is dropped.
     */
    private static final int    SNAPSHOT_RETRY_MAX      = 10;
    private static final long   SNAPSHOT_RETRY_DELAY_MS = 150;

    // Polyline colors per brand — selected by the "brand" parameter passed in addPoints()
    private static final int COLOR_NEWHOLLAND_ARGB = 0xFFFED300;
    private static final int COLOR_CASEIH_ARGB     = 0xFFC10926;
    private static final int COLOR_STEYR_ARGB      = 0xFFE20026;
    private static final int COLOR_RTK_ARGB        = 0xFF1E2D3B;
    private static final int COLOR_AXIOTEQ_ARGB    = 0xFF00AAC2;
    private static final int COLOR_RAVEN_ARGB      = 0xFF0072AB;
    private String brand;   // set in addPoints() before _appendPointsInternal() runs

    /**
     * Every position received since the last addPoints(), in arrival order. highlightPoint()
     * indexes into this list.
     */
    private List<LatLng> markersCoords = new ArrayList<>();
    private GoogleMap googleMap;
    private ThemedReactContext context;

    private Marker highlightedPoint = null;
    private Polyline currentPolyline = null;
    private List<LatLng> polylineCoords = new ArrayList<>();

    @Override
    @Nonnull
    public String getName() {
        return "GMapHistory";
    }

    @Override
    @Nonnull
    protected MapView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        context = reactContext;
        MapView mapView = new MapView(reactContext);
        // A MapView outside an Activity or Fragment gets no lifecycle calls, so it is created and
        // resumed here by hand. getMapAsync() then calls onMapReady().
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);

        return mapView;
    }

    @Override
    public void onDropViewInstance(@Nonnull MapView mapView) {
        super.onDropViewInstance(mapView);
        // The lifecycle forwarded by hand above ends by hand too, when JS unmounts the view.
        mapView.onPause();
        mapView.onDestroy();
    }

    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    // Called when the Map is ready to be used.
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;

        this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        this.googleMap.setMyLocationEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // Notify JS that the map is ready
        sendEvent(context, "onMapReady", null);

        // onMapLoadedCallback fires after tiles are painted — marks the map ready for snapshots
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isSnapshotReady = true;
            }
        });

        // Any camera movement invalidates the current tile set.
        this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                isSnapshotReady = false;
            }
        });

        // Safety net: whenever the camera settles, mark the map ready
        // so future snapshot requests are never blocked indefinitely.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isSnapshotReady = true;
            }
        });
    }

    /**
     * Resolve polyline ARGB color from the stored brand string.
     * Brand is set in addPoints() before _appendPointsInternal() runs.
     */
    private int getPolylineColor() {
        if (brand.equals("axioteq"))   return COLOR_AXIOTEQ_ARGB;
        if (brand.equals("case_ih"))   return COLOR_CASEIH_ARGB;
        if (brand.equals("steyr"))     return COLOR_STEYR_ARGB;
        if (brand.equals("rtk"))       return COLOR_RTK_ARGB;
        if (brand.equals("raven"))     return COLOR_RAVEN_ARGB;
        return COLOR_NEWHOLLAND_ARGB;
    }

    /**
     * Load and cache marker bitmaps from drawable resource IDs.
     */
    private void loadBitmaps(Integer pointResId, Integer historyResId) {
        // Decodes at most once per addPoints(). addPoints() clears the cache first, so a new brand
        // gets its own icons.
        if (cachedResized != null) return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        // Point icons are 14×14 px and the highlight icon is 36×36 px, scaled with filtering.
        cachedResized = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), pointResId, options), 14, 14, true);
        cachedResizedHighlight = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), historyResId, options), 36, 36, true);
    }

    /**
     * args[0] is a one-element array holding the brand. args[1..] are [lat, lng] pairs. Clears all
     * earlier geometry and markers before drawing.
     */
    public void addPoints(ReadableArray args) {
        ReadableArray brandPayload = args.getArray(0); // payload here is the brand!!

        markersCoords.clear();
        polylineCoords.clear();
        cachedResized = null;
        cachedResizedHighlight = null;

        if (highlightedPoint != null) {
            highlightedPoint.remove();
            highlightedPoint = null;
        }
        if (currentPolyline != null) {
            currentPolyline.remove();
            currentPolyline = null;
        }

        this.googleMap.clear();

        // Extract brand and resolve drawable resource IDs here.
        brand = "new_holland"; // default brand

        // A missing, null or unreadable brand entry keeps the "new_holland" default.
        try {
            brand = brandPayload.getString(0);
        } catch (Exception ignored) {}
        if (brand == null) brand = "new_holland";

        Integer pointRes;
        Integer historyRes;

        // Any failure while choosing resources also falls back to the New Holland drawables.
        try {
            if (brand.equals("axioteq")) {
                pointRes   = R.drawable.point_axioteq;
                historyRes = R.drawable.rover_history_axioteq;
            } else if (brand.equals("case_ih")) {
                pointRes   = R.drawable.point_caseih;
                historyRes = R.drawable.rover_history_caseih;
            } else if (brand.equals("steyr")) {
                pointRes   = R.drawable.point_steyr;
                historyRes = R.drawable.rover_history_steyr;
            } else if (brand.equals("rtk")) {
                pointRes   = R.drawable.point_rtk;
                historyRes = R.drawable.rover_history_rtk;
            } else if (brand.equals("raven")) {
                pointRes   = R.drawable.point_raven;
                historyRes = R.drawable.rover_history_raven;
            } else {
                // new_holland and any unknown brand default here
                pointRes   = R.drawable.point_newholland;
                historyRes = R.drawable.rover_history_newholland;
            }
        } catch (Exception ignored) {
            // Fall back to New Holland
            pointRes   = R.drawable.point_newholland;
            historyRes = R.drawable.rover_history_newholland;
        }

        loadBitmaps(pointRes, historyRes);

        // isFresh = true skips args[0], the brand, and fits the camera to the points.
        _appendPointsInternal(args, true);
    }

    /**
     * Append batch of new positions to the live polyline.
     */
    public void appendPoints(ReadableArray args) {
        _appendPointsInternal(args, false);
    }

    /**
     * Shared implementation for addPoints() and appendPoints().
     *
     * @param polylinePoints Raw rover positions (on first load, index 0 holds the brand)
     * @param isFresh true = first load (skip brand entry, fit camera to bounds)
     *                false = appending batch (continue existing geometry)
     */
    private void _appendPointsInternal(ReadableArray polylinePoints, boolean isFresh) {
        PolylineOptions polylineOptions = new PolylineOptions();

        // Seed polyline with last existing point so it connects smoothly to the new batch
        if (!isFresh && !this.polylineCoords.isEmpty()) {
            polylineOptions.add(this.polylineCoords.get(this.polylineCoords.size() - 1));
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The counter continues from the total already received, so markers stay one per 5 points
        // across batches. For example, after a fresh load of 7 points, markers sit at 0 and 5, and
        // the next append places one at index 10.
        int markerCounter = markersCoords.size();

        for (int i = isFresh ? 1 : 0; i < polylinePoints.size(); i++) {
            ReadableArray coordsLatLng = polylinePoints.getArray(i);
            LatLng point = new LatLng(coordsLatLng.getDouble(0), coordsLatLng.getDouble(1));

            if (isFresh) boundsBuilder.include(point);

            polylineOptions.add(point);
            polylineCoords.add(point);

            if (markerCounter % 5 == 0) { // avoid adding too many markers (one every 5)
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(point);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(cachedResized)); // cached — no re-decode
                this.googleMap.addMarker(markerOptions);

                // The highlight marker is created once, at the first marker position after a fresh
                // load, and is moved later by highlightPoint().
                if (highlightedPoint == null) {
                    MarkerOptions highlightOptions = new MarkerOptions();
                    highlightOptions.position(point);
                    highlightOptions.anchor(0.5f, 0.5f);
                    highlightOptions.icon(BitmapDescriptorFactory.fromBitmap(cachedResizedHighlight));
                    highlightedPoint = this.googleMap.addMarker(highlightOptions);
                }
            }

            markersCoords.add(point);
            markerCounter++;
        }

        // Needs at least two points. With zero points LatLngBounds.Builder.build() throws, and
        // with one point the bounds have no extent. 20 is the padding in pixels.
        if (isFresh && markerCounter > 1) {
            LatLngBounds bounds = boundsBuilder.build();
            // Lowered before the animation so snapshot requests wait. Finishing or cancelling the
            // animation both mark the map ready again, so a cancelled animation cannot block
            // snapshots.
            isSnapshotReady = false;
            this.googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds, 20),
                    new GoogleMap.CancelableCallback() {
                        @Override public void onFinish() { isSnapshotReady = true; }
                        @Override public void onCancel() { isSnapshotReady = true; }
                    });
        }

        Polyline polyline = this.googleMap.addPolyline(polylineOptions);
        polyline.setWidth(2);
        polyline.setColor(getPolylineColor());
    }

    /**
     * Move the highlighted marker to a specific index.
     *
     * @param args [0]: index within markersCoords
     */
    public void highlightPoint(ReadableArray args) {
        Double indexD = args.getDouble(0);
        // The JS number is truncated, so 3.9 selects index 3. An index out of range, or a missing
        // highlight marker, is silently ignored.
        Integer index = indexD.intValue();

        try {
            LatLng latLng = markersCoords.get(index);
            highlightedPoint.setPosition(latLng);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Capture a snapshot of the Google Map as a Base64 PNG.
     *
     * Uses a ready-flag so the snapshot is only taken once the map has settled.
     * The flag is set by:
     *   - onMapLoadedCallback (after tiles paint on fresh load)
     *   - onCameraIdleListener (after any camera settle, as a safety net)
     *   - the animateCamera callback when fitting to bounds finishes or is cancelled
     * It is reset to false by onCameraMoveStartedListener (any camera movement).
     *
     * @param args [0]: imageWidth, [1]: imageHeight
     */
    public void takeSnapshot(ReadableArray args) {
        Integer width = args.getInt(0);
        Integer height = args.getInt(1);

        // If the map isn't ready, retry after a short delay instead of requesting a snapshot.
        if (!this.isSnapshotReady) {
            // The same args are resent on the main looper, at most SNAPSHOT_RETRY_MAX times.
            if (snapshotRetryCount < SNAPSHOT_RETRY_MAX) {
                snapshotRetryCount++;
                new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            takeSnapshot(args);
                        }
                    },
                    SNAPSHOT_RETRY_DELAY_MS
                );
            } else {
                // After max retries, silently give up. The count starts again for the next request.
                snapshotRetryCount = 0;
            }
            return;
        }

        snapshotRetryCount = 0;

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {
                    // Scales to exactly the requested width and height. The map's aspect ratio is
                    // not preserved.
                    Bitmap outputImage = Bitmap.createScaledBitmap(snapshot, width, height, true);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    outputImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray() still
                    // returns the PNG bytes.
                    closeQuietly(outputStream);

                    // NO_WRAP = single line, no trailing \n
                    String imgBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);

                    WritableMap params = new WritableNativeMap();
                    params.putString("base64", imgBase64);

                    sendEvent(context, "onSnapshotTaken", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        this.googleMap.snapshot(callback);
    }

    public static void closeQuietly(final Closeable closeable) { // in case OutputStream can't be closed
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (IOException ignored) { }
    }

    @Override
    public void receiveCommand(MapView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);

        // Command ids 0 to 3 must match the ids sent from JS. Any other id is ignored.
        switch (commandId) {
            // addPoints is for the main data
            case 0: { addPoints(args); break; }
            // cmd 1: highlights the point with the input index
            case 1: { highlightPoint(args); break; }
            // cmd 2: takes the map snapshot, converts to Base64 and returns to JS
            case 2: { takeSnapshot(args); break; }
            // cmd 3: appends new points to the existing polyline
            case 3: { appendPoints(args); break; }
        }
    }

}
