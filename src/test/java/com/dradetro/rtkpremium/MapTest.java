package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.dradetro.rtkpremium.example.Host;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Drives the views as React Native does, through the host example, and reads what they show. */
@RunWith(RobolectricTestRunner.class)
public abstract class MapTest {
    /** The stand-in map's background for a hybrid map. */
    static final int HYBRID = 0xFF2E4A3A;
    static final int LOCATION_BLUE = 0xFF1976D2;
    static final int CLUSTER_ROVERS = 0xFFE65100;
    static final int CLUSTER_STATIONS = 0xFF6A1B9A;

    protected Host host;

    @Before
    public void setUpHost() {
        host = new Host(event -> { });
    }

    GoogleMap map(String view) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) host.view(view)).getMapAsync(ready -> map[0] = ready);
        host.settle();
        return map[0];
    }

    void assertCamera(String view, double latitude, double longitude, float zoom) {
        CameraPosition camera = map(view).getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-6);
        assertEquals(longitude, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 1e-6);
    }

    List<Map<String, Object>> events(String name) {
        return host.events.stream().filter(event -> event.name().equals(name)).map(Host.Event::params).toList();
    }

    /** Taps (x, y) of GMap and gives the onTapMarker params, or null when the tap reached the map. */
    Map<String, Object> tapMarker(int x, int y) {
        int before = host.events.size();
        host.tap("GMap", x, y);
        Host.Event event = host.events.get(host.events.size() - 1);
        if (host.events.size() == before + 1 && event.name().equals("onTapMap")) {
            return null;
        }
        assertEquals(before + 1, host.events.size());
        assertEquals("onTapMarker", event.name());
        return event.params();
    }

    /** Pixels east of the centre for a longitude difference at a zoom (256 px tiles). */
    static int px(double longitudeDifference, double zoom) {
        return (int) Math.round(longitudeDifference / 360 * 256 * Math.pow(2, zoom));
    }

    /** JS unmounts the view; gives what the dropped view still draws. */
    Bitmap closeAndDraw(String name) {
        View view = host.view(name);
        host.close(name);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    Bitmap drawable(int id) {
        return BitmapFactory.decodeResource(host.activity.getResources(), id);
    }

    static boolean hasColour(Bitmap shot, int colour, int left, int top, int right, int bottom) {
        for (int x = Math.max(0, left); x < Math.min(shot.getWidth(), right); x++) {
            for (int y = Math.max(0, top); y < Math.min(shot.getHeight(), bottom); y++) {
                if (shot.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the icon's opaque pixels appear exactly in the shot, with its centre within 40 px of (x, y). */
    static boolean shows(Bitmap shot, Bitmap icon, int x, int y) {
        for (int left = x - icon.getWidth() / 2 - 40; left <= x - icon.getWidth() / 2 + 40; left++) {
            for (int top = y - icon.getHeight() / 2 - 40; top <= y - icon.getHeight() / 2 + 40; top++) {
                if (matches(shot, icon, left, top)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(Bitmap shot, Bitmap icon, int left, int top) {
        if (left < 0 || top < 0 || left + icon.getWidth() > shot.getWidth() || top + icon.getHeight() > shot.getHeight()) {
            return false;
        }
        for (int i = 0; i < icon.getWidth(); i++) {
            for (int j = 0; j < icon.getHeight(); j++) {
                int pixel = icon.getPixel(i, j);
                if (pixel >>> 24 == 0xFF && shot.getPixel(left + i, top + j) != pixel) {
                    return false;
                }
            }
        }
        return true;
    }
}
