/*
 * Creates the native map view registered as "GMapGeofences". createViewInstance forwards the
 * MapView's lifecycle by hand (create, then resume) and asks for the map asynchronously. When the
 * map arrives, onMapReady sets it up and emits onMapReady to JS with no params. onDropViewInstance
 * pauses and destroys the MapView.
 */
package com.dradetro.rtkpremium.map;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import javax.annotation.Nonnull;

/**
 * React Native view manager "GMapGeofences": a hybrid map with tilt and rotate gestures off, opened
 * like the other two maps. It takes no commands.
 */
public class GMapGeofences extends SimpleViewManager<MapView> implements OnMapReadyCallback {

    /**
     * The context of the most recent view created; onMapReady emits through it, so with several
     * views open the events go through the latest one.
     */
    private ThemedReactContext context;

    @Nonnull
    @Override
    public String getName() {
        return "GMapGeofences";
    }

    @Nonnull
    @Override
    protected MapView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        context = reactContext;
        MapView mapView = new MapView(reactContext);
        // No fragment or activity forwards lifecycle calls to this MapView, so it gets them here;
        // null means no saved state.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onDropViewInstance(@Nonnull MapView mapView) {
        super.onDropViewInstance(mapView);
        // Pause comes before destroy, the reverse of the resume and create in createViewInstance.
        mapView.onPause();
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onMapReady", null);
    }
}
