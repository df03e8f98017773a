/*
 * Drives the GMap view through the host in a 400 by 400 px view, sending JSON commands by number
 * and asserting on emitted events, camera positions and screenshot pixels. Offsets come from px,
 * which turns a longitude step into pixels east of the centre (200, 200) at a zoom. Markers are
 * tapped at y 170, 30 px above their row's point. Rows carry latitude, longitude, name, id and
 * three further fields.
 */
package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

/** What GMap does for JS: markers, taps, filters, camera commands, bookmarks, autofollow. */
public class GMapTest extends MapTest {

    /**
     * Permission is set before the view mounts; the 400 by 400 size puts the camera target at
     * pixel (200, 200).
     */
    private void open(boolean permission) {
        host.permission(permission);
        host.open("GMap", 400, 400);
    }

    @Test
    public void opensAHybridMapAndReportsReadyAndOnCloseStopsGpsCompassAndMap() {
        open(true);
        assertEquals(1, events("onMapReady").size());
        assertEquals(HYBRID, host.screenshot("GMap").getPixel(200, 200));

        // After unmount the dropped view draws nothing at the centre (pixel 0), and no location or
        // sensor listeners remain registered.
        assertEquals(0, closeAndDraw("GMap").getPixel(200, 200));
        assertTrue(shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void locationMarkerStandsOnTheLastFixTurnsWithTheCompassAndMovesWithGps() {
        // The last fix is in place before open, so the first camera lands on it at zoom 6.
        host.permission(true);
        host.location(45, 8);
        open(true);
        assertCamera("GMap", 45, 8, 6);

        host.heading(0);
        Bitmap north = host.screenshot("GMap");
        // At heading 0 the blue shows 18 px north of the centre, at (200, 182), and not 18 px
        // east; at heading 90 the two swap.
        assertEquals(LOCATION_BLUE, north.getPixel(200, 182));
        assertNotEquals(LOCATION_BLUE, north.getPixel(218, 200));
        host.heading(90);
        Bitmap east = host.screenshot("GMap");
        assertEquals(LOCATION_BLUE, east.getPixel(218, 200));
        assertNotEquals(LOCATION_BLUE, east.getPixel(200, 182));

        host.location(45, 9);
        // A fix one degree east moves the marker px(1, 6) = 46 px, so its pointer sits at 200 + 46
        // + 18 = 264 while the camera stays put.
        assertEquals(LOCATION_BLUE, host.screenshot("GMap").getPixel(200 + px(1, 6) + 18, 200));
        assertCamera("GMap", 45, 8, 6);
    }

    @Test
    public void markersGoToTheirClusterManagersAndAnswerTaps() throws Exception {
        open(true);
        host.command("GMap", 7, "[45, 8, 10]");
        host.command("GMap", 0, "[[45, 8, \"Tractor\", \"r1\", 4, true, 0], [45, 8.1, \"Base\", \"s1\", 1, false, 0],"
                + " [45, 7.9, \"Old base\", \"s2\", 0, false, 0]]");
        // At zoom 10, 0.1 / 360 * 256 * 1024 ≈ 72.8, rounded to 73 px between neighbouring rows.
        int d = px(0.1, 10);
        // r1's row (4, true) answers as rover, s1's (1, false) as station and s2's (0, false) as
        // station_red.
        assertEquals(Map.of("id", "r1", "type", "rover"), tapMarker(200, 170));
        assertEquals(Map.of("id", "s1", "type", "station"), tapMarker(200 + d, 170));
        assertEquals(Map.of("id", "s2", "type", "station_red"), tapMarker(200 - d, 170));
    }

    @Test
    public void aNameFilterWithOneMatchFliesTheCameraThere() throws Exception {
        open(true);
        host.command("GMap", 0, "[[45, 8, \"Tractor\", \"r1\", 4, true, 0], [46, 9, \"Combine\", \"r2\", 4, true, 2],"
                + " [44, 7, \"Base\", \"s1\", 1, false, 0]]");
        // The filter "comb" matches "Combine" despite the case, the only match among the three
        // names, and the camera flies there at zoom 8.
        host.command("GMap", 1, "[\"comb\"]");
        assertCamera("GMap", 46, 9, 8);
    }

    @Test
    public void storedRowsReplaceTheOldOnesAtTheNextCameraIdle() throws Exception {
        open(true);
        host.command("GMap", 7, "[45, 8, 10]");
        host.command("GMap", 0, "[[45, 8, \"A\", \"r1\", 4, true, 0], [45, 7.9, \"S\", \"s1\", 1, false, 0]]");
        // These rows are stored, not shown: taps still hit r1 until the camera next goes idle.
        host.command("GMap", 5, "[[45, 8.1, \"B\", \"r2\", 4, true, 0]]");
        host.command("GMap", 6, "[[45, 8.2, \"T\", \"s2\", 2, false, 0], [45, 7.8, \"U\", \"s3\", 0, false, 0]]");
        assertEquals("r1", tapMarker(200, 170).get("id"));

        // A move of 0.00001 degrees, under a tenth of a pixel at zoom 10, is enough to fire camera
        // idle; afterwards r1 and s1 are gone and the stored rows stand at their own offsets.
        host.command("GMap", 7, "[45, 8.00001, 10]");
        int d = px(0.1, 10);
        assertNull(tapMarker(200, 170));
        assertNull(tapMarker(200 - d, 170));
        assertEquals("r2", tapMarker(200 + d, 170).get("id"));
        // A fifth field of 2 also gives station; in these rows only 0 has given station_red.
        assertEquals(Map.of("id", "s2", "type", "station"), tapMarker(200 + 2 * d, 170));
        assertEquals(Map.of("id", "s3", "type", "station_red"), tapMarker(200 - 2 * d, 170));
    }

    @Test
    public void cameraIdleClustersOnlyTheRowsInsideTheVisibleRegion() throws Exception {
        open(true);
        host.command("GMap", 7, "[45, 8, 10]");
        // Three rovers 170, 185 and 205 px east of the centre: the last is outside the view.
        double[] east = {170, 185, 205};
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < 3; i++) {
            // Each longitude is 8 plus the pixel offset over px(1, 10) = 728 px per degree, e.g.
            // 170 / 728 ≈ 0.2335 degrees.
            rows.append(i == 0 ? "" : ",").append("[45, ").append(8 + east[i] / px(1, 10)).append(", \"R").append(i).append("\", \"r").append(i).append("\", 4, true, 0]");
        }
        host.command("GMap", 0, rows.append("]").toString());
        assertTrue(hasColour(host.screenshot("GMap"), CLUSTER_ROVERS, 0, 0, 400, 400));

        // Camera idle reclusters only the two rovers inside the view, and the rovers' cluster
        // colour is no longer drawn.
        host.command("GMap", 7, "[45, 8.00001, 10]");
        assertFalse(hasColour(host.screenshot("GMap"), CLUSTER_ROVERS, 0, 0, 400, 400));

        // Dragging 100 px west shifts the view east, so the rover once 205 px east now lies 105 px
        // east of the centre and the cluster colour returns.
        host.drag("GMap", 300, 200, 200, 200);
        assertTrue(hasColour(host.screenshot("GMap"), CLUSTER_ROVERS, 0, 0, 400, 400));
    }

    @Test
    public void cameraCommandsMoveAndFrameRoversOnlyWithoutLocation() throws Exception {
        // Without location permission, camera commands with points move the camera.
        open(false);
        host.command("GMap", 7, "[45, 8, 12]");
        assertCamera("GMap", 45, 8, 12);
        // One point centres the camera on it at zoom 6.
        host.command("GMap", 8, "[[45.5, 8.5]]");
        assertCamera("GMap", 45.5, 8.5, 6);
        // Two points are framed: both end inside the visible region, at a zoom above 6.
        host.command("GMap", 8, "[[45, 8], [46, 9]]");
        LatLngBounds visible = map("GMap").getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(45, 8)) && visible.contains(new LatLng(46, 9)));
        assertTrue(map("GMap").getCameraPosition().zoom > 6);

        // Once permission is granted, the same command leaves the camera exactly where it was.
        host.permission(true);
        CameraPosition before = map("GMap").getCameraPosition();
        host.command("GMap", 8, "[[10, 10]]");
        assertEquals(before, map("GMap").getCameraPosition());
    }

    @Test
    public void bookmarksShowOnlyAboveZoom16AndReplaceTheLastSet() throws Exception {
        // Both colours are looked for in the 50 px box just above the centre, x 175 to 225 and y
        // 150 to 200.
        int rtk = 0xFF1E2D3B;
        int caseIh = 0xFFC10926;
        open(true);
        host.command("GMap", 7, "[45, 8, 15]");
        host.command("GMap", 9, "[[[45, 8], \"ROCK\", \"rtk\"]]");
        // Shown at 17 but not at 15 or 16, so bookmarks need a zoom strictly above 16.
        assertFalse(hasColour(host.screenshot("GMap"), rtk, 175, 150, 225, 200));
        host.command("GMap", 7, "[45, 8, 17]");
        assertTrue(hasColour(host.screenshot("GMap"), rtk, 175, 150, 225, 200));
        host.command("GMap", 7, "[45, 8, 16]");
        assertFalse(hasColour(host.screenshot("GMap"), rtk, 175, 150, 225, 200));

        host.command("GMap", 7, "[45, 8, 17]");
        // A new set replaces the old: the rtk colour is gone and the case_ih one appears.
        host.command("GMap", 9, "[[[45, 8], \"PYLON\", \"case_ih\"]]");
        Bitmap shot = host.screenshot("GMap");
        assertFalse(hasColour(shot, rtk, 175, 150, 225, 200));
        assertTrue(hasColour(shot, caseIh, 175, 150, 225, 200));
    }

    @Test
    public void autofollowRecentresOnTheRoverAndTellsJsItsName() throws Exception {
        open(true);
        host.command("GMap", 7, "[45, 8, 10]");
        host.command("GMap", 5, "[[45.5, 8.5, \"R1\", \"r1\", 4, true, 0], [44, 7, \"R2\", \"r2\", 4, true, 0]]");
        host.command("GMap", 10, "[\"R1\"]");
        host.command("GMap", 1, "[\"\"]");
        // After R1 is named for autofollow and a filter command follows, the camera sits on R1's
        // row, keeping zoom 10.
        assertCamera("GMap", 45.5, 8.5, 10);
        // A command with no arguments answers with an onRoverAutofollow event carrying the
        // followed rover's name.
        host.command("GMap", 11, "[]");
        assertEquals(Map.of("roverName", "R1"), events("onRoverAutofollow").get(0));
    }

    @Test
    public void tapsReachMarkersTheMapAndTheLocationMarker() throws Exception {
        host.permission(true);
        host.location(45, 8);
        open(true);
        host.command("GMap", 0, "[[45, 9, \"A\", \"r1\", 4, true, 0]]");
        // The row is one degree east, px(1, 6) = 46 px, at the first camera's zoom 6.
        assertEquals("r1", tapMarker(200 + px(1, 6), 170).get("id"));
        // A tap away from markers gives null from tapMarker and adds one onTapMap event.
        assertNull(tapMarker(50, 50));
        assertEquals(1, events("onTapMap").size());

        // The location marker has moved 23 px east with a GPS update; a tap on it centres there.
        host.location(45, 8.5);
        // The tap reaches the location marker and centres the camera on the fix at zoom 16.
        host.tap("GMap", 200, 200);
        assertCamera("GMap", 45, 8.5, 16);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // GPS updates come 2 s apart
        // With the camera centred on the marker, the next fix moves the camera with it.
        host.location(45.001, 8.001);
        assertCamera("GMap", 45.001, 8.001, 16);
        // A drag ends the following: a later fix leaves the camera where the drag put it.
        host.drag("GMap", 200, 200, 250, 250);
        CameraPosition dragged = map("GMap").getCameraPosition();
        host.location(45.002, 8.002);
        assertEquals(dragged, map("GMap").getCameraPosition());
    }
}
