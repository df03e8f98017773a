/*
 * Hosts a Google MapView as a React Native view and keeps the rover and station rows it receives
 * through numbered commands in three lists. On each camera idle and after each filter command,
 * refreshCluster re-filters every row by type, status, lowercased name and the visible bounds. It
 * then hands the surviving items to one of three ClusterManagers. After the location permission is
 * granted, it also shows a rotating device marker that is fed by the last known location, GPS
 * updates and a heading provider. It shows bookmark markers only above zoom 16 and reports map
 * taps, marker taps and autofollow state to JavaScript as device events. The map, the cluster
 * managers and the marker click listener all exist only after onMapReady has run, so commands that
 * touch them need the async map callback to have fired first.
 */
package com.dradetro.rtkpremium.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.dradetro.rtkpremium.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements two PermissionListener interfaces; the React one receives the result of
 * requestPermissions through onRequestPermissionsResult.
 */
public class GMap extends SimpleViewManager<MapView> implements OnMapReadyCallback, HeadingProvider.ChangeEventListener, PermissionListener, com.facebook.react.modules.core.PermissionListener {
    /**
     * Passed with the permission request and matched in onRequestPermissionsResult, so only this
     * request starts getLocation.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Replaced by the first fix from getLastLocation and then by every GPS update; the location
     * marker's tap handler animates to this value.
     */
    private LatLng currentLocation = new LatLng(0, 0);
    private Marker locationMarker;
    private HeadingProvider headingProvider;

    /**
     * Raw rows are kept by position rather than as items, so every filter pass reads them again
     * from index 0 (lat) to index 6 (machine type).
     */
    private ArrayList<ReadableArray> rovers = new ArrayList<>();
    private ArrayList<ReadableArray> stations = new ArrayList<>();
    /**
     * Holds station rows whose status (index 4) is 0 or below; stations holds those above 0.
     */
    private ArrayList<ReadableArray> stationsRed = new ArrayList<>();
    /**
     * Bookmarks are plain map markers outside any cluster manager, so their visibility is switched
     * by hand at zoom 16.
     */
    private ArrayList<Marker> bookmarks = new ArrayList<>();

    private GoogleMap googleMap;
    private ThemedReactContext context;
    /**
     * Each manager owns the items of one list; the filter methods replace its items with
     * clearItems and addItems, and cluster() redraws them.
     */
    private ClusterManager mClusterManagerRovers;
    private ClusterManager mClusterManagerStations;
    private ClusterManager mClusterManagerStationsRed;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Built once in onMapReady, handed to the managers, then set back to null, so the next
     * onMapReady call builds fresh renderers.
     */
    private CustomClusterRendererRovers customClusterRenderRovers = null;
    private CustomClusterRendererStations customClusterRenderStations = null;
    private CustomClusterRendererStationsRed customClusterRenderStationsRed = null;

    /**
     * Installed on the map in onMapReady and set again after each clustering pass in
     * refreshCluster and addMarkers.
     */
    private GoogleMap.OnMarkerClickListener customMarkerClickListener = null;

    /**
     * Always stored lowercased by filterMarkersByName; the empty default matches every name.
     */
    private String searchInput = "";
    /**
     * Statuses are read with getDouble and compared with contains, which uses equals, so the
     * entries must be Doubles: an Integer 1 never equals a Double 1.0.
     */
    private ArrayList statusRoversFilters = new ArrayList(Arrays.asList((double)0, (double)1, (double)2, (double)4, (double)5));
    private ArrayList statusStationsFilters = new ArrayList(Arrays.asList((double)0, (double)1, (double)2));
    /**
     * Compared against "all", "rover" and "station"; any other value makes all three filters skip
     * every row.
     */
    private String acceptedType = "all";
    /**
     * Set by each name filter and cleared only when refreshCluster zooms to a single match, so a
     * search with several matches leaves it set for later passes.
     */
    private Boolean hasFilteredByName = false;

    /**
     * Remembers the current bookmark visibility so the camera move listener loops over the
     * bookmarks only when the zoom crosses 16.
     */
    private Boolean areBookmarksVisible = false;
    /**
     * The empty string means no rover is being followed.
     */
    private String roverAutoFollowed = "";
    /**
     * Set by a tap on the location marker and cleared when a gesture or API animation starts;
     * while it is true, each GPS update pans the camera.
     */
    private Boolean focusCameraToLocation = false;

    @Nonnull
    @Override
    public String getName() {
        // JavaScript looks up this view by the name "GMap".
        return "GMap";
    }

    @Nonnull
    @Override
    protected MapView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // One field holds the context, so every method uses the context of the most recently
        // created view.
        this.context = reactContext;
        MapView mapView = new MapView(reactContext);
        // MapView needs its lifecycle forwarded; create and resume happen here at once, with no
        // saved state, and pause and destroy happen in onDropViewInstance.
        mapView.onCreate(null);
        mapView.onResume();
        // The map arrives later in onMapReady; until then googleMap and the cluster managers stay
        // null.
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onDropViewInstance(@Nonnull MapView mapView) {
        super.onDropViewInstance(mapView);
        // The GPS listener and the compass started by getLocation stop with the view.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (headingProvider != null) {
            headingProvider.stop();
        }
        // Pause runs before destroy, the reverse of the create and resume order above.
        mapView.onPause();
        mapView.onDestroy();
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript receives the event by name; params may be
     * null for events that carry no data.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Re-filters all three lists against the visible region and re-clusters them. Each filter
     * returns a point only when exactly one row passed type, status and name, whether or not that
     * row is on screen. If a name search is pending and exactly one list returned a point, the
     * camera zooms to 8 on it. Example: "abc" matches one rover and no stations, so the rover
     * filter returns its LatLng, the other two return null, and the first branch animates and
     * clears the flag.
     */
    public void refreshCluster() {
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        LatLng filteredRoversLatLng = filterMarkersRovers(bounds);
        LatLng filteredStationsLatLng = filterMarkersStations(bounds);
        LatLng filteredStationsRedLatLng = filterMarkersStationsRed(bounds);

        // cluster() renders the items the three filter calls just stored.
        mClusterManagerRovers.cluster();
        mClusterManagerStations.cluster();
        mClusterManagerStationsRed.cluster();

        if (customMarkerClickListener != null && googleMap != null) {
            googleMap.setOnMarkerClickListener(customMarkerClickListener);
        }

        // At most one of these three branches can run, because each requires the other two lists
        // to return null; a match in two lists zooms nowhere and keeps the flag set.
        if (hasFilteredByName && filteredRoversLatLng != null && filteredStationsLatLng == null && filteredStationsRedLatLng == null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(filteredRoversLatLng, 8));
            hasFilteredByName = false;
        }
        if (hasFilteredByName && filteredRoversLatLng == null && filteredStationsLatLng != null && filteredStationsRedLatLng == null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(filteredStationsLatLng, 8));
            hasFilteredByName = false;
        }
        if (hasFilteredByName && filteredRoversLatLng == null && filteredStationsLatLng == null && filteredStationsRedLatLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(filteredStationsRedLatLng, 8));
            hasFilteredByName = false;
        }
    }

    /**
     * Refills the rover items without calling cluster(), so the new items show at the next
     * cluster() call.
     */
    public void refreshClusterRovers() {
        System.gc();
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        filterMarkersRovers(bounds);
    }

    /**
     * Refills both station managers without calling cluster(), the same way as
     * refreshClusterRovers.
     */
    public void refreshClusterStations() {
        System.gc();
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        filterMarkersStations(bounds);
        filterMarkersStationsRed(bounds);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Every later use of googleMap depends on this assignment.
        googleMap = map;

        // A zero-size view is returned for every marker, so tapping a marker never shows a visible
        // info window.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View invisibleInfoWindow = new View(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
                invisibleInfoWindow.setLayoutParams(layoutParams);
                return invisibleInfoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Without permission, a request is made instead; when it is granted,
        // onRequestPermissionsResult calls getLocation.
        if (checkLocationPermission()) {
            getLocation();
        } else {
            requestPermissions();
        }

        mClusterManagerRovers = new ClusterManager(context, googleMap);
        mClusterManagerStations = new ClusterManager(context, googleMap);
        mClusterManagerStationsRed = new ClusterManager(context, googleMap);

        // The event goes out before the listeners, renderers and marker click listener below are
        // installed.
        sendEvent(context, "onMapReady", null);

        // Every pan or zoom that comes to rest re-runs all three filters against the new bounds.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                refreshCluster();
            }
        });

        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Gestures and API animations stop location follow; REASON_DEVELOPER_ANIMATION is
                // not matched, so the pans made by the GPS listener and by autofollow keep it on.
                switch (reason) {
                    case GoogleMap.OnCameraMoveStartedListener
                            .REASON_GESTURE:
                    case GoogleMap.OnCameraMoveStartedListener
                            .REASON_API_ANIMATION:
                        focusCameraToLocation = false;
                        break;
                }
            }
        });

        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                CameraPosition cPos = googleMap.getCameraPosition();

                // The threshold 16 matches the initial visibility rule in addBookmarks; exactly 16
                // counts as hidden.
                if (cPos.zoom > 16 && !areBookmarksVisible) {
                    for (Marker bm: bookmarks) {
                        bm.setVisible(true);
                    }
                    areBookmarksVisible = true;
                } else if (cPos.zoom <= 16 && areBookmarksVisible) {
                    for (Marker bm: bookmarks) {
                        bm.setVisible(false);
                    }
                    areBookmarksVisible = false;
                }
            }
        });

        // Hybrid imagery with tilt and rotation turned off.
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                sendEvent(context, "onTapMap", null);
            }
        });

        googleMap.setOnInfoWindowClickListener(mClusterManagerRovers);
        // Each renderer is created only if the field is null, and the fields are nulled right
        // after they are used.
        if (customClusterRenderRovers == null) {
            customClusterRenderRovers = new CustomClusterRendererRovers(context, googleMap, mClusterManagerRovers);
        }
        if (customClusterRenderStations == null) {
            customClusterRenderStations = new CustomClusterRendererStations(context, googleMap, mClusterManagerStations);
        }
        if (customClusterRenderStationsRed == null) {
            customClusterRenderStationsRed = new CustomClusterRendererStationsRed(context, googleMap, mClusterManagerStationsRed);
        }
        mClusterManagerRovers.setRenderer(customClusterRenderRovers);
        mClusterManagerStations.setRenderer(customClusterRenderStations);
        mClusterManagerStationsRed.setRenderer(customClusterRenderStationsRed);
        customClusterRenderRovers = null;
        customClusterRenderStations = null;
        customClusterRenderStationsRed = null;

        // Only the rover and station managers turn animation off; the red stations manager keeps
        // its default.
        mClusterManagerRovers.setAnimation(false);
        mClusterManagerStations.setAnimation(false);
        // Titles tell marker kinds apart. "locationMarker" turns on follow and zooms to the
        // device. A title with "//", as in the cluster item titles built by the filters, is split
        // into id and type; for example "42//rover" sends id "42" and type "rover". Returning true
        // for every marker stops the map's default tap handling.
        customMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String markerTitle = marker.getTitle();
                if (markerTitle != null && markerTitle.equals("locationMarker")) {
                    focusCameraToLocation = true;
                    // Zoom 16 is not above the bookmark threshold, so bookmarks stay hidden after
                    // this zoom.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));
                } else if (markerTitle != null && markerTitle.contains("//")) {
                    String[] titleParsed = markerTitle.split("//");
                    WritableMap event = new WritableNativeMap();
                    event.putString("id", titleParsed[0]);
                    event.putString("type", titleParsed[1]);
                    sendEvent(context, "onTapMarker", event);
                }
                return true;
            }
        };

        googleMap.setOnMarkerClickListener(customMarkerClickListener);
    }

    @Override
    public void onBearingChanged(double bearing) {
        if (locationMarker != null) {
            locationMarker.setRotation(round(bearing, 2));
        }
    }

    /**
     * Goes through Double.toString so the decimal text is rounded, not the binary expansion; for
     * example round(45.125, 2) gives 45.13 with HALF_UP.
     */
    public static float round(double d, int decimal) {
        return new BigDecimal(Double.toString(d))
                .setScale(decimal, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     * Starts three sources: a one-shot last-location fetch that creates the marker and centres the
     * camera, continuous GPS updates that move it, and a heading provider that rotates it. The
     * permission is checked again because this also runs from the permission result.
     */
    private void getLocation() {
        if (checkLocationPermission()) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The built-in location layer stays off; the custom rotating marker stands in for it.
            googleMap.setMyLocationEnabled(false);

            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        // No last known location available yet
                        if (location == null) {
                            return;
                        }
                        // currentLocation starts at this first fix and follows the GPS updates
                        // below, so a tap on the location marker centres where the marker stands.
                        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        // The icon is scaled to 64 by 64 and anchored at its centre so rotation
                        // pivots in place; the title is what the click listener matches, and
                        // zIndex 1 draws it above markers that keep the default zIndex.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        Bitmap alteredBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_marker, opts);
                        Bitmap alteredBitmapScaled = Bitmap.createScaledBitmap(alteredBitmap, 64, 64, true);

                        MarkerOptions markerOptions = new MarkerOptions().position(currentLocation).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(alteredBitmapScaled)).title("locationMarker").zIndex(1.0f);
                        locationMarker = googleMap.addMarker(markerOptions);

                        // Centres on the first fix at zoom 6.
                        showLocation(currentLocation);
                    });

            // Asks for GPS fixes every 2000 ms with no minimum distance; the null looper delivers
            // them on the calling thread's looper. The listener is kept in the field so
            // onDropViewInstance can remove it. A fix that arrives before the marker exists
            // updates only currentLocation.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    currentLocation = locationLatLng;

                    if (locationMarker != null) {
                        locationMarker.setPosition(locationLatLng);
                    }
                    if (focusCameraToLocation) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(locationLatLng));
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            }, null);

            // A new provider is created on each call, and bearing changes arrive in
            // onBearingChanged.
            headingProvider = new HeadingProvider(context);
            headingProvider.setChangeEventListener(this);
            headingProvider.start();
        }
    }

    /**
     * Returns true only when the fine location permission is held and the system location mode is
     * not off; if the setting cannot be read, it returns false.
     */
    private boolean checkLocationPermission() {
        int locationMode;
        boolean granted = false;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return granted;
        }
        granted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationMode != Settings.Secure.LOCATION_MODE_OFF;

        return granted;
    }

    @ReactMethod
    public void requestPermissions() {
        // Without a current activity, no request is made and nothing is reported.
        PermissionAwareActivity activity = (PermissionAwareActivity) context.getCurrentActivity();
        if (activity == null) {
            return;
        }

        // Passes this manager as the callback, so the result reaches onRequestPermissionsResult
        // below.
        activity.requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE,
                this);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; true is returned for every request code.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
                return true;
        }
        return true;
    }

    /**
     * Rebuilds the rover items from the stored rows. A row must match the type, the status list
     * and the name search, and only rows inside the bounds become items. Returns the position of
     * the single matching row when exactly one matched, otherwise null. Example: two rovers match
     * the search but only one is on screen; one item is added and null is returned, since the
     * count is 2.
     */
    public LatLng filterMarkersRovers(LatLngBounds latLngBounds) {
        Integer numberOfRovers = 0;
        LatLng filteredLatLng = null;
        ArrayList<MyCluster> roversFiltered = new ArrayList<MyCluster>();

        // Each row is read by position: 0 latitude, 1 longitude, 2 name, 3 id, 4 status, 6
        // machine type. Rows built from the command 0 payload also carry the rover flag at 5.
        for (ReadableArray roverMarker : rovers) {
            // The type check does not depend on the row, so a type other than "all" or "rover"
            // skips every row.
            if ((acceptedType.equals("all") || acceptedType.equals("rover")) != true) {
                continue;
            }

            Double status = roverMarker.getDouble(4);
            Boolean hasCurrentStatus = statusRoversFilters.contains(status);
            if (!hasCurrentStatus) {
                continue;
            }


            String roverName = roverMarker.getString(2);
            // searchInput is lowercased when it is set, so the search is case-insensitive. An
            // empty searchInput matches every name.
            Boolean containsSearchName = roverName.toLowerCase().contains(searchInput);
            if (!containsSearchName) {
                continue;
            }

            Double lat = roverMarker.getDouble(0);
            Double lng = roverMarker.getDouble(1);

            filteredLatLng = new LatLng(lat, lng);
            Boolean isInsideBounds = latLngBounds.contains(filteredLatLng);

            // While a rover name is set for autofollow, every filter pass re-centres on that rover
            // at the current zoom. The animation fires onCameraMoveStarted with
            // REASON_DEVELOPER_ANIMATION, which leaves focusCameraToLocation as it is.
            if (!TextUtils.isEmpty(roverAutoFollowed) && TextUtils.equals(roverAutoFollowed, roverName)) {
                LatLng roverLatLng = new LatLng(lat, lng);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(roverLatLng, googleMap.getCameraPosition().zoom));
            }

            // Counts matching rows whether or not they are on screen, and filteredLatLng ends as
            // the last of them; this count alone decides the return value.
            numberOfRovers = numberOfRovers + 1;

            // Only rows inside the visible bounds become items, so panning changes which rovers
            // are clustered.
            if (isInsideBounds && hasCurrentStatus && containsSearchName && isInsideBounds) {
                String id = roverMarker.getString(3);
                Double machineType = roverMarker.getDouble(6);
                // The id and the "//rover" suffix form the title that the marker click listener
                // splits.
                MyCluster clusterItem = new MyCluster(status, filteredLatLng, id + "//rover", roverName, machineType);
                roversFiltered.add(clusterItem);
            }
        }

        // Replaces all earlier items; the caller's cluster() call renders them.
        mClusterManagerRovers.clearItems();
        mClusterManagerRovers.addItems(roversFiltered);
        if (numberOfRovers == 1) {
            return filteredLatLng;
        } else {
            roversFiltered.clear();
            return null;
        }
    }

    /**
     * Works like filterMarkersRovers for rows with status above 0, using the station status list
     * and type "station", and gives item titles the "//station" suffix.
     */
    public LatLng filterMarkersStations(LatLngBounds latLngBounds) {
        Integer numberOfStations = 0;
        LatLng filteredLatLng = null;
        ArrayList<MyCluster> stationsFiltered = new ArrayList<MyCluster>();

        for (ReadableArray stationMarker : stations) {
            if ((acceptedType.equals("all") || acceptedType.equals("station")) != true) {
                continue;
            }

            Double status = stationMarker.getDouble(4);
            Boolean hasCurrentStatus = statusStationsFilters.contains(status);
            if (!hasCurrentStatus) {
                continue;
            }

            String stationName = stationMarker.getString(2);
            Boolean containsSearchName = stationName.toLowerCase().contains(searchInput);
            if (!containsSearchName) {
                continue;
            }

            Double lat = stationMarker.getDouble(0);
            Double lng = stationMarker.getDouble(1);

            filteredLatLng = new LatLng(lat, lng);
            Boolean isInsideBounds = latLngBounds.contains(filteredLatLng);

            numberOfStations = numberOfStations + 1;

            if (isInsideBounds && hasCurrentStatus && containsSearchName && isInsideBounds) {
                String id = stationMarker.getString(3);
                MyCluster clusterItem = new MyCluster(status, filteredLatLng, id + "//station", stationName, stationMarker.getDouble(6));
                stationsFiltered.add(clusterItem);
            }
        }

        mClusterManagerStations.clearItems();
        mClusterManagerStations.addItems(stationsFiltered);
        if (numberOfStations == 1) {
            return filteredLatLng;
        } else {
            stationsFiltered.clear();
            return null;
        }
    }

    /**
     * Handles rows with status 0 or below under the same "station" type and station status list.
     * With the default list {0, 1, 2}, only status 0 passes, so a row with status -1 stays hidden
     * until the list is changed.
     */
    public LatLng filterMarkersStationsRed(LatLngBounds latLngBounds) {
        Integer numberOfStations = 0;
        LatLng filteredLatLng = null;
        ArrayList<MyCluster> stationsFiltered = new ArrayList<MyCluster>();

        for (ReadableArray stationMarker : stationsRed) {
            if ((acceptedType.equals("all") || acceptedType.equals("station")) != true) {
                continue;
            }

            Double status = stationMarker.getDouble(4);
            Boolean hasCurrentStatus = statusStationsFilters.contains(status);
            if (!hasCurrentStatus) {
                continue;
            }

            String stationName = stationMarker.getString(2);
            Boolean containsSearchName = stationName.toLowerCase().contains(searchInput);
            if (!containsSearchName) {
                continue;
            }

            Double lat = stationMarker.getDouble(0);
            Double lng = stationMarker.getDouble(1);

            filteredLatLng = new LatLng(lat, lng);
            Boolean isInsideBounds = latLngBounds.contains(filteredLatLng);

            numberOfStations = numberOfStations + 1;

            if (isInsideBounds && hasCurrentStatus && containsSearchName && isInsideBounds) {
                String id = stationMarker.getString(3);
                // Tagged "//station_red", so a tap reports type station_red.
                MyCluster clusterItem = new MyCluster(status, filteredLatLng, id + "//station_red", stationName, stationMarker.getDouble(6));
                stationsFiltered.add(clusterItem);
            }
        }

        mClusterManagerStationsRed.clearItems();
        mClusterManagerStationsRed.addItems(stationsFiltered);
        if (numberOfStations == 1) {
            return filteredLatLng;
        } else {
            stationsFiltered.clear();
            return null;
        }
    }

    /**
     * Appends rows from command 0 to the stored lists and adds their items straight to the
     * managers, with no filter and no bounds check. Each row needs a boolean at index 5. The next
     * refreshCluster replaces these items with the filtered set.
     */
    public void addMarkers(ReadableArray markers) {
        ArrayList<MyCluster> roversItems = new ArrayList<MyCluster>();
        ArrayList<MyCluster> stationsItems = new ArrayList<MyCluster>();
        ArrayList<MyCluster> stationsRedItems = new ArrayList<MyCluster>();

        for (int i = 0; i < markers.size(); i++) {
            ReadableArray marker = markers.getArray(i);

            // Index 5 chooses between rover and station; the status at index 4 then splits the
            // stations.
            Boolean isRover = marker.getBoolean(5);

            if (isRover) {
                MyCluster clusterItem = new MyCluster(marker.getDouble(4), new LatLng(marker.getDouble(0), marker.getDouble(1)), marker.getString(3) + "//rover", marker.getString(2), marker.getDouble(6));
                rovers.add(marker);
                roversItems.add(clusterItem);
            } else {
                // A status above 0 files the row under stations, and 0 or below files it under
                // stationsRed. The item suffix matches the one the red filter gives, so a tap
                // sends station_red either way.
                Boolean isRtkStation = marker.getDouble(4) > 0;
                MyCluster clusterItem = new MyCluster(marker.getDouble(4), new LatLng(marker.getDouble(0), marker.getDouble(1)), marker.getString(3) + (isRtkStation ? "//station" : "//station_red"), marker.getString(2), marker.getDouble(6));
                if (isRtkStation) {
                    stations.add(marker);
                    stationsItems.add(clusterItem);
                } else {
                    stationsRed.add(marker);
                    stationsRedItems.add(clusterItem);
                }
            }
        }

        // Items are added to the existing ones; earlier items stay until a filter pass clears
        // them.
        mClusterManagerRovers.addItems(roversItems);
        mClusterManagerStations.addItems(stationsItems);
        mClusterManagerStationsRed.addItems(stationsRedItems);

        mClusterManagerRovers.cluster();
        mClusterManagerStations.cluster();
        mClusterManagerStationsRed.cluster();

        if (customMarkerClickListener != null && googleMap != null) {
            googleMap.setOnMarkerClickListener(customMarkerClickListener);
        }

        roversItems.clear();
        stationsItems.clear();
        stationsRedItems.clear();
    }

    /**
     * Replaces the stored rover rows without touching the cluster items; the new rows show at the
     * next refreshCluster, on camera idle or after a filter command.
     */
    public void refreshMarkersRovers(ReadableArray roversArray) {
        rovers.clear();
        for (int j = 0; j < roversArray.size(); j++) {
            ReadableArray rv = roversArray.getArray(j);
            rovers.add(rv);
        }
    }

    /**
     * Replaces both station lists, using the same status split as addMarkers, and does not
     * re-cluster.
     */
    public void refreshMarkersStations(ReadableArray stationsArray) {
        stations.clear();
        stationsRed.clear();
        for (int j = 0; j < stationsArray.size(); j++) {
            ReadableArray st = stationsArray.getArray(j);
            Boolean isRtkStation = st.getDouble(4) > 0;
            if (isRtkStation) {
                stations.add(st);
            } else {
                stationsRed.add(st);
            }
        }
    }

    /**
     * Lowercases the search so the lowercased names can be matched, and sets the flag that lets
     * refreshCluster zoom to a single match.
     */
    public void filterMarkersByName(ReadableArray args) {
        hasFilteredByName = true;
        searchInput = args.getString(0).toLowerCase();

        refreshCluster();
    }

    /**
     * Replaces the rover status list with the given values and re-filters at once.
     */
    public void filterRoverMarkersByStatus(ReadableArray statusArray) {
        statusRoversFilters = statusArray.toArrayList();

        refreshCluster();
    }

    /**
     * The one station status list serves both the stations and the red stations.
     */
    public void filterStationMarkersByStatus(ReadableArray statusArray) {
        statusStationsFilters = statusArray.toArrayList();

        refreshCluster();
    }

    /**
     * Only the first element of the array is read as the accepted type.
     */
    public void filterMarkersByType(ReadableArray typeArray) {
        acceptedType = typeArray.getString(0);

        refreshCluster();
    }

    /**
     * Arguments are latitude, longitude and zoom. If the animate call with the given zoom throws,
     * it retries at zoom 8; errors from reading the arguments happen before the try.
     */
    public void showStations(ReadableArray stationsArray) {
        LatLng stationCenterLatLng = new LatLng(stationsArray.getDouble(0), stationsArray.getDouble(1));
        Double zoomLevel = stationsArray.getDouble(2);

        try {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(stationCenterLatLng, zoomLevel.floatValue()));
        } catch (Exception e) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(stationCenterLatLng,8));
        }
    }

    /**
     * Always zooms to 6, whatever the current zoom.
     */
    public void showLocation(LatLng localLatLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(localLatLng,6));
    }

    /**
     * An empty array does nothing. A single rover is centred at zoom 6, and several rovers are
     * framed by their bounding box with 20 pixels of padding.
     */
    public void showActiveRovers(ReadableArray roversArray) {
        if (roversArray.size() > 0) {
            if (roversArray.size() == 1) {
                ReadableArray rover = roversArray.getArray(0);
                LatLng roverLatLng = new LatLng(rover.getDouble(0), rover.getDouble(1));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(roverLatLng, 6));
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < roversArray.size(); i++) {
                    ReadableArray rover = roversArray.getArray(i);
                    Double lattitude = rover.getDouble(0);
                    Double longitude = rover.getDouble(1);
                    builder.include(new LatLng(lattitude, longitude));
                }
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
            }
        }
    }

    /**
     * Removes every earlier bookmark from the map and rebuilds the list. Each row is [[lat, lng],
     * type, brand]. The icon is chosen by brand, then by type; unknown types use the "other" icon,
     * and unknown brands use the last icon set. If the choice throws, for example on a null brand,
     * the catch uses that same last set.
     */
    public void addBookmarks(ReadableArray bMarkers) {

        for (Marker bm: bookmarks) {
            bm.remove();
        }
        bookmarks.clear();

        for (int i = 0; i < bMarkers.size(); i++) {
            ReadableArray marker = bMarkers.getArray(i);

            Integer markerIcon;

            String markerType = marker.getString(1);
            String brand = marker.getString(2);

            try {
                if (brand.equals("axioteq")) {
                    if (markerType.equals("PYLON")) {
                        markerIcon = R.drawable.bookmark_pylon_axioteq;
                    } else if (markerType.equals("DRAINAGE_OUTLET")) {
                        markerIcon = R.drawable.bookmark_drainage_outlet_axioteq;
                    } else if (markerType.equals("ROCK")) {
                        markerIcon = R.drawable.bookmark_rock_axioteq;
                    } else if (markerType.equals("WETLAND")) {
                        markerIcon = R.drawable.bookmark_wetland_axioteq;
                    } else {
                        markerIcon = R.drawable.bookmark_other_axioteq;
                    }
                } else if (brand.equals("case_ih")) {
                    if (markerType.equals("PYLON")) {
                        markerIcon = R.drawable.bookmark_pylon_caseih;
                    } else if (markerType.equals("DRAINAGE_OUTLET")) {
                        markerIcon = R.drawable.bookmark_drainage_outlet_caseih;
                    } else if (markerType.equals("ROCK")) {
                        markerIcon = R.drawable.bookmark_rock_caseih;
                    } else if (markerType.equals("WETLAND")) {
                        markerIcon = R.drawable.bookmark_wetland_caseih;
                    } else {
                        markerIcon = R.drawable.bookmark_other_caseih;
                    }
                } else if (brand.equals("steyr")) {
                    if (markerType.equals("PYLON")) {
                        markerIcon = R.drawable.bookmark_pylon_steyr;
                    } else if (markerType.equals("DRAINAGE_OUTLET")) {
                        markerIcon = R.drawable.bookmark_drainage_outlet_steyr;
                    } else if (markerType.equals("ROCK")) {
                        markerIcon = R.drawable.bookmark_rock_steyr;
                    } else if (markerType.equals("WETLAND")) {
                        markerIcon = R.drawable.bookmark_wetland_steyr;
                    } else {
                        markerIcon = R.drawable.bookmark_other_steyr;
                    }
                } else if (brand.equals("rtk")) {
                    if (markerType.equals("PYLON")) {
                        markerIcon = R.drawable.bookmark_pylon_rtk;
                    } else if (markerType.equals("DRAINAGE_OUTLET")) {
                        markerIcon = R.drawable.bookmark_drainage_outlet_rtk;
                    } else if (markerType.equals("ROCK")) {
                        markerIcon = R.drawable.bookmark_rock_rtk;
                    } else if (markerType.equals("WETLAND")) {
                        markerIcon = R.drawable.bookmark_wetland_rtk;
                    } else {
                        markerIcon = R.drawable.bookmark_other_rtk;
                    }
                } else if (brand.equals("raven")) {
                    if (markerType.equals("PYLON")) {
                        markerIcon = R.drawable.bookmark_pylon_raven;
                    } else if (markerType.equals("DRAINAGE_OUTLET")) {
                        markerIcon = R.drawable.bookmark_drainage_outlet_raven;
                    } else if (markerType.equals("ROCK")) {
                        markerIcon = R.drawable.bookmark_rock_raven;
                    } else if (markerType.equals("WETLAND")) {
                        markerIcon = R.drawable.bookmark_wetland_raven;
                    } else {
                        markerIcon = R.drawable.bookmark_other_raven;
                    }
                } else {
                    if (markerType.equals("PYLON")) {
                        markerIcon = R.drawable.bookmark_pylon_newholland;
                    } else if (markerType.equals("DRAINAGE_OUTLET")) {
                        markerIcon = R.drawable.bookmark_drainage_outlet_newholland;
                    } else if (markerType.equals("ROCK")) {
                        markerIcon = R.drawable.bookmark_rock_newholland;
                    } else if (markerType.equals("WETLAND")) {
                        markerIcon = R.drawable.bookmark_wetland_newholland;
                    } else {
                        markerIcon = R.drawable.bookmark_other_newholland;
                    }
                }
            } catch (Exception e) {
                if (markerType.equals("PYLON")) {
                    markerIcon = R.drawable.bookmark_pylon_newholland;
                } else if (markerType.equals("DRAINAGE_OUTLET")) {
                    markerIcon = R.drawable.bookmark_drainage_outlet_newholland;
                } else if (markerType.equals("ROCK")) {
                    markerIcon = R.drawable.bookmark_rock_newholland;
                } else if (markerType.equals("WETLAND")) {
                    markerIcon = R.drawable.bookmark_wetland_newholland;
                } else {
                    markerIcon = R.drawable.bookmark_other_newholland;
                }
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The decoded icon is mutable and is scaled to 50 by 50 pixels before it becomes the
            // marker icon.
            opts.inMutable = true;
            Bitmap alteredBitmap = BitmapFactory.decodeResource(context.getResources(), markerIcon, opts);
            Bitmap alteredBitmapScaled = Bitmap.createScaledBitmap(alteredBitmap, 50, 50, true);

            ReadableArray bMarkerLatLng = marker.getArray(0);

            LatLng bmLatLng = new LatLng(bMarkerLatLng.getDouble(0), bMarkerLatLng.getDouble(1));

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions = markerOptions.position(bmLatLng).icon(BitmapDescriptorFactory.fromBitmap(alteredBitmapScaled));

            Marker newBookmark = googleMap.addMarker(markerOptions);

            // New markers take their visibility from the current zoom, because the move listener
            // toggles bookmarks only when the zoom crosses 16.
            CameraPosition cPos = googleMap.getCameraPosition();
            if (cPos.zoom > 16) {
                newBookmark.setVisible(true);
            } else {
                newBookmark.setVisible(false);
            }

            bookmarks.add(newBookmark);
        }
    }

    /**
     * Sets the rover name that each rover filter pass re-centres on; an empty name stops
     * following.
     */
    public void triggerAutofollow(ReadableArray roverAutofollowArray) {
        roverAutoFollowed = roverAutofollowArray.getString(0);
    }

    /**
     * Sends the name currently followed, empty when none, as roverName in onRoverAutofollow.
     */
    public void requestRoverAutofollow(ReadableArray confirmationArray) {
        WritableMap event = new WritableNativeMap();
        event.putString("roverName", roverAutoFollowed);
        sendEvent(context, "onRoverAutofollow", event);
    }

    @Override
    public void receiveCommand(@Nonnull MapView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case 0:
                addMarkers(args);
                break;
            case 1:
                filterMarkersByName(args);
                break;
            case 2:
                filterRoverMarkersByStatus(args);
                break;
            case 3:
                filterStationMarkersByStatus(args);
                break;
            case 4:
                filterMarkersByType(args);
                break;
            case 5:
                refreshMarkersRovers(args);
                break;
            case 6:
                refreshMarkersStations(args);
                break;
            case 7:
                showStations(args);
                break;
            case 8:
                // Rovers are framed only when checkLocationPermission is false; with permission,
                // getLocation centres on the device instead.
                if (!checkLocationPermission()) {
                    showActiveRovers(args);
                }
                break;
            case 9:
                addBookmarks(args);
                break;
            case 10:
                triggerAutofollow(args);
                break;
            case 11:
                requestRoverAutofollow(args);
                break;
        }
    }
}
