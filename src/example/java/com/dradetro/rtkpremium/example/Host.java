/*
 * Plays both the JS side and the device for the view managers that NativePackages creates. The
 * constructor builds a resumed Robolectric activity, a ReactApplicationContext whose JS calls are
 * caught, logged in events and passed to the callback, and a map from manager name to manager.
 * Device methods (permission, locationMode, location, heading) change Robolectric shadow state,
 * and JS methods (open, close, command, tap, drag, answer) act on the view kept under a manager's
 * name, so a view must be opened before anything names it. Every method that can start work ends
 * in settle, so results and events are in place when it returns.
 */
package com.dradetro.rtkpremium.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dradetro.rtkpremium.NativePackages;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does React Native's part, and the device's, under Robolectric: it loads NativePackages' view
 * managers, mounts their views in a PermissionAwareActivity, dispatches commands, and records
 * every event that reaches the JS side.
 */
public class Host {

    /** A device event as the JS side receives it; params is null when the event has none. */
    public record Event(String name, Map<String, Object> params) {
        @Override
        public String toString() {
            // Params are printed as JSON object text, and a null params as the word null;
            // HostExample prints events this way.
            return name + " " + (params == null ? "null" : new JSONObject(params));
        }
    }

    /** Keeps the open permission request and forwards its result, as React Native's activity does. */
    public static class HostActivity extends Activity implements PermissionAwareActivity {
        /**
         * The listener of the one pending request; a new request replaces it, and it is null once
         * answered. Host.answer reads it directly to tell whether a dialog is open.
         */
        private PermissionListener permissionListener;
        /**
         * Kept with requestCode so that answer and tests can reply with the same permissions and
         * code the request used.
         */
        public String[] requestedPermissions;
        public int requestCode;

        @Override
        public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
            permissionListener = listener;
            requestedPermissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The field is cleared before the call, so a listener that asks again from inside its
            // callback keeps its new request, and a second result never reaches a used listener.
            PermissionListener listener = permissionListener;
            permissionListener = null;
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Every emitted event in arrival order; the same events also go to the constructor's callback.
     */
    public final List<Event> events = new ArrayList<>();
    public final HostActivity activity;
    private final FrameLayout root;
    private final ReactApplicationContext reactContext;
    private final Map<String, ViewManager> managers = new HashMap<>();
    /**
     * Keyed by manager name; opening a name again replaces the entry here while the earlier view
     * stays in root.
     */
    private final Map<String, View> views = new HashMap<>();
    private final LocationManager locationManager;
    private final SensorManager sensorManager;

    public Host(Consumer<Event> onEvent) {
        // setup runs the activity through create, start and resume, so it can take a content view
        // and act as the current activity.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Gives the shadow sensor manager a rotation vector sensor, so
        // getDefaultSensor(TYPE_ROTATION_VECTOR) finds one both in heading and for any listener
        // that registers for it.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));

        reactContext = new ReactApplicationContext(activity);
        // Every JS module call lands here and is read as emit(name, params): args[0] is the event
        // name and args[1] a ReadableMap or null; the method itself is not checked.
        reactContext.initializeWithJS((proxy, method, args) -> {
            Event event = new Event((String) args[0], args[1] == null ? null : ((ReadableMap) args[1]).toHashMap());
            events.add(event);
            onEvent.accept(event);
            return null;
        });
        // Makes the activity the context's resumed host, as it is in a running app.
        reactContext.onHostResume(activity);
        // Stored under getName, the name JS uses; if two managers share a name, the later one
        // wins.
        for (ViewManager manager : new NativePackages().createViewManagers(reactContext)) {
            managers.put(manager.getName(), manager);
        }
    }

    /** Device state: fine location granted or not; location is on either way. */
    public void permission(boolean granted) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Location mode is switched on in both cases, so call locationMode(false) after this to
        // test location off.
        locationMode(true);
    }

    public void locationMode(boolean on) {
        // Both the LocationManager shadow and the secure setting are set, so code that reads
        // either one sees the same mode.
        shadowOf(locationManager).setLocationEnabled(on);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    /** A GPS fix: it becomes the last known location and reaches the location listeners. */
    public void location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(1);
        shadowOf(locationManager).simulateLocation(location);
        settle();
    }

    /** The compass: a device lying flat, turned degrees clockwise from north. */
    public void heading(double degrees) {
        // heading(90) gives half = -π/4 and the vector {0, 0, -0.7071, 0.7071}: a quarter turn
        // clockwise about the vertical axis, which HeadingProvider turns back into a bearing of
        // 90.
        double half = Math.toRadians(-degrees) / 2;
        float[] rotationVector = {0, 0, (float) Math.sin(half), (float) Math.cos(half)};
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The event goes straight to the registered listeners, with no sampling delay.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, rotationVector).build());
        settle();
    }

    /** JS mounts a view of this kind at width x height px. */
    public View open(String name, int width, int height) {
        // An unknown name throws NullPointerException here; each mount gets its own
        // ThemedReactContext over the shared context and the activity.
        View view = managers.get(name).createView(new ThemedReactContext(reactContext, activity));
        // Fixed pixel size; a size of 0 x 0 gives a view with no area, which GMapHistoryTest
        // relies on.
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        views.put(name, view);
        // settle lets layout and asynchronous map setup finish, so events such as onMapReady have
        // arrived when open returns.
        settle();
        return view;
    }

    /** JS unmounts the view, and React Native hands it back to its view manager. */
    public void close(String name) {
        // The view leaves root and the map before onDropViewInstance, so the manager gets back a
        // detached view and later view(name) calls throw.
        View view = view(name);
        root.removeView(view);
        views.remove(name);
        managers.get(name).onDropViewInstance(view);
        settle();
    }

    /** JS dispatches a command with the JSON array as its args. */
    public void command(String name, int commandId, String json) throws JSONException {
        // The JSON text is turned into a ReadableArray with numbers as Double, so "[5.7]" reaches
        // the manager as 5.7.
        managers.get(name).receiveCommand(view(name), commandId, toReadableArray(new JSONArray(json)));
        settle();
    }

    public void tap(String name, float x, float y) {
        // A down and an up at the same point make a tap; x and y are in the view's own pixels.
        touch(name, MotionEvent.ACTION_DOWN, x, y);
        touch(name, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    public void drag(String name, float x1, float y1, float x2, float y2) {
        touch(name, MotionEvent.ACTION_DOWN, x1, y1);
        // Ten even steps: from x1 = 0 to x2 = 100 the moves land at 10, 20, …, 100, so the last
        // move is already at the end point.
        for (int step = 1; step <= 10; step++) {
            touch(name, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
        }
        touch(name, MotionEvent.ACTION_UP, x2, y2);
        settle();
    }

    /** The user's answer to the open permission dialog. */
    public void answer(boolean grant) {
        // Throws when no request was made or the last one was already answered.
        if (activity.permissionListener == null) {
            throw new IllegalStateException("no permission dialog is open");
        }
        String[] permissions = activity.requestedPermissions;
        // Every requested permission gets the same result.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // On grant the shadow application also holds the permissions, so later permission checks
        // agree with the answer; on deny the earlier grant state is left as it was.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        // Goes through HostActivity, which clears the listener before calling it.
        activity.onRequestPermissionsResult(activity.requestCode, permissions, results);
        settle();
    }

    /** What the view shows. */
    public Bitmap screenshot(String name) {
        View view = view(name);
        // Bitmap.createBitmap throws for a width or height of 0, so the view must have been laid
        // out with a positive size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Pixels that the view does not draw stay 0, fully transparent.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public View view(String name) {
        View view = views.get(name);
        if (view == null) {
            throw new IllegalArgumentException(name + " is not open");
        }
        return view;
    }

    private void touch(String name, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view(name).dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so nothing may keep it.
        event.recycle();
    }

    /** JS numbers always arrive as Double. */
    private static ReadableArray toReadableArray(JSONArray json) throws JSONException {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONArray) {
                // Nested arrays are converted the same way, at any depth.
                value = toReadableArray((JSONArray) value);
            } else if (value instanceof Number) {
                value = ((Number) value).doubleValue();
            } else if (value == JSONObject.NULL) {
                // JSONObject.NULL becomes a Java null entry, as a JS null would be.
                value = null;
            }
            values.add(value);
        }
        return JavaOnlyArray.from(values);
    }

    /**
     * Lets the main looper, its delayed tasks and the clustering threads settle: runs the main
     * looper, advancing the clock to each delayed task, until nothing is scheduled and no
     * background thread has been running for a while.
     */
    public void settle() {
        // Each round runs the due main-looper tasks and then jumps the clock to the next delayed
        // task. Ten quiet rounds in a row end the loop, and 5000 rounds cap it. Example: at uptime
        // 1000 ms with a task due at 1500 ms, idleFor advances 500 ms.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int round = 0; round < 5000 && quiet < 10; round++) {
            main.idle();
            Duration next = main.getNextScheduledTaskTime();
            // A zero Duration means nothing is scheduled on the main looper.
            if (!next.isZero()) {
                main.idleFor(next.minusMillis(SystemClock.uptimeMillis()));
                quiet = 0;
            } else if (backgroundBusy()) {
                quiet = 0;
                // A busy background thread resets the quiet count, because its results may still
                // post tasks to the main looper.
                sleep();
            } else {
                quiet++;
                sleep();
            }
        }
    }

    private static boolean backgroundBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Only threads named like AsyncTask or default executor threads (pool-N-thread-M)
            // count, and only while RUNNABLE, so threads blocked waiting for work count as idle.
            if ((name.startsWith("AsyncTask") || name.startsWith("pool-")) && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and settle keeps looping.
            Thread.currentThread().interrupt();
        }
    }
}
