/*
 * Checks the rules of the GMap view manager through Host, on a view whose camera is set with
 * command 7. Rows of [lat, lng, name, id, status, rover flag, machine type] go in with command 0.
 * Filters go in with commands 2, 3 and 4, a name search with 1, bookmarks with 9 and a list of
 * points to frame with 8. Results are read from tapped marker ids, screenshot pixels and the
 * camera.
 */
package com.dradetro.rtkpremium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;

/** The rules that the GMap jobs rest on: filters, icons, clusters, bookmarks, permission. */
public class GMapRulesTest extends MapTest {

    /** Opens a 600 x 400 GMap at latitude 45, longitude 8 and the zoom, with location granted. */
    private void open(double zoom) throws Exception {
        // Location is granted first, since opening GMap without it starts a permission request.
        host.permission(true);
        host.open("GMap", 600, 400);
        // Command 7 takes [lat, lng, zoom]; on the 600 px wide view, longitude 8 then sits at
        // column 300.
        host.command("GMap", 7, "[45, 8, " + zoom + "]");
    }

    /**
     * Taps 30 px above the view's middle row and returns the tapped marker's id.
     */
    private String id(int x) {
        return (String) tapMarker(x, 170).get("id");
    }

    @Test
    public void filtersHideRowsByRoverStatusStationStatusAndType() throws Exception {
        open(10);
        // d is the column distance of 0.1° at zoom 10, so rows at 8, 8.1, 7.9 and 8.2 land at 300,
        // 300 + d, 300 - d and 300 + 2d.
        int d = px(0.1, 10);
        host.command("GMap", 0, "[[45, 8, \"Alpha\", \"r4\", 4, true, 0], [45, 8.1, \"Bravo\", \"r5\", 5, true, 0],"
                + " [45, 7.9, \"Base\", \"s1\", 1, false, 0], [45, 8.2, \"Old\", \"s0\", 0, false, 0]]");

        // A rover status filter of [5] hides Alpha (status 4) and keeps Bravo (status 5).
        host.command("GMap", 2, "[5]");
        assertNull(tapMarker(300, 170));
        assertEquals("r5", id(300 + d));

        host.command("GMap", 2, "[4, 5]");
        // With a station status filter of [2], both stations (status 1 and 0) are hidden; [0, 1]
        // brings them back.
        host.command("GMap", 3, "[2]");
        assertNull(tapMarker(300 - d, 170));
        assertNull(tapMarker(300 + 2 * d, 170));
        host.command("GMap", 3, "[0, 1]");
        assertEquals("s1", id(300 - d));
        assertEquals("s0", id(300 + 2 * d));

        // Type "rover" hides the station at 300 - d and keeps rovers; "station" does the reverse;
        // "other" hides every row.
        host.command("GMap", 4, "[\"rover\"]");
        assertNull(tapMarker(300 - d, 170));
        assertEquals("r4", id(300));
        host.command("GMap", 4, "[\"station\"]");
        assertNull(tapMarker(300, 170));
        assertEquals("s0", id(300 + 2 * d));
        host.command("GMap", 4, "[\"other\"]");
        for (int x : new int[]{300 - d, 300, 300 + d, 300 + 2 * d}) {
            assertNull(tapMarker(x, 170));
        }
    }

    @Test
    public void theCameraFliesOnlyToASingleCaseInsensitiveNameMatch() throws Exception {
        open(10);
        host.command("GMap", 0, "[[45, 8, \"Alpha\", \"r1\", 4, true, 0], [46, 9, \"Bravo\", \"r2\", 4, true, 0],"
                + " [44, 7, \"Bravo base\", \"s1\", 1, false, 0], [43, 6, \"Delta\", \"s2\", 0, false, 0]]");
        // "ALPHA" matches only Alpha, so the camera flies there. After "a" the camera is still at
        // Alpha, whatever "a" matched. "bravo" matches Bravo and Bravo base, so the camera stays
        // on Delta.
        host.command("GMap", 1, "[\"ALPHA\"]");
        assertCamera("GMap", 45, 8, 8);
        host.command("GMap", 1, "[\"a\"]");
        assertCamera("GMap", 45, 8, 8);
        host.command("GMap", 1, "[\"delta\"]");
        assertCamera("GMap", 43, 6, 8);
        host.command("GMap", 1, "[\"bravo\"]");
        assertCamera("GMap", 43, 6, 8);
    }

    @Test
    public void roverIconsFollowMachineTypeAndStatus() throws Exception {
        open(10);
        // Each pair is {machine type, status}, sent as the row's seventh and fifth fields; icons
        // lists the expected drawable for each rover in the same order.
        double[][] rovers = {{0, 4}, {12, 5}, {13, 1}, {666, 4}, {99, 5}, {7, 2}};
        int[] icons = {R.drawable.rover_tractor_green, R.drawable.rover_truck_yellow, R.drawable.rover_uav_red,
                R.drawable.rover_surveyor_green, R.drawable.rover_tractor_yellow, R.drawable.rover_surveyor_red};
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < rovers.length; i++) {
            // Rover i sits at 7.625 + 0.15i, an offset of -0.375 + 0.15i from the centre: i = 0 is
            // at -0.375, i = 5 at +0.375.
            rows.append(i == 0 ? "" : ",").append("[45, ").append(7.625 + 0.15 * i).append(", \"R\", \"r").append(i)
                    .append("\", ").append(rovers[i][1]).append(", true, ").append(rovers[i][0]).append("]");
        }
        host.command("GMap", 0, rows.append("]").toString());
        Bitmap shot = host.screenshot("GMap");
        for (int i = 0; i < rovers.length; i++) {
            assertTrue("rover " + i, shows(shot, drawable(icons[i]), 300 + px(-0.375 + 0.15 * i, 10), 158));
        }
    }

    @Test
    public void stationsAreBlueOrYellowByStatusAndRedStationsRed() throws Exception {
        open(10);
        // Status 2, 1 and 0 stations at 7.8, 8 and 8.2, 0.2° left of, at and right of the centre
        // column.
        host.command("GMap", 0, "[[45, 7.8, \"S\", \"s2\", 2, false, 0], [45, 8, \"S\", \"s1\", 1, false, 0],"
                + " [45, 8.2, \"S\", \"s0\", 0, false, 0]]");
        Bitmap shot = host.screenshot("GMap");
        assertTrue(shows(shot, drawable(R.drawable.station_blue_marker), 300 - px(0.2, 10), 158));
        assertTrue(shows(shot, drawable(R.drawable.station_yellow_marker), 300, 158));
        assertTrue(shows(shot, drawable(R.drawable.station_red_marker), 300 + px(0.2, 10), 158));
    }

    @Test
    public void roversAndStationsClusterFromThreeAndRedStationsOnlyAboveAThousand() throws Exception {
        open(10);
        int d = px(0.3, 10);
        // Three rovers share 8 and three stations share 7.7, so both groups cluster; two rovers at
        // 8.3 stay apart, and three status-0 stations at 8.15 stay single markers.
        host.command("GMap", 0, "[[45, 8, \"R\", \"r1\", 4, true, 0], [45, 8, \"R\", \"r2\", 4, true, 0], [45, 8, \"R\", \"r3\", 4, true, 0],"
                + " [45, 8.3, \"R\", \"r4\", 4, true, 0], [45, 8.3, \"R\", \"r5\", 4, true, 0],"
                + " [45, 7.7, \"S\", \"s1\", 1, false, 0], [45, 7.7, \"S\", \"s2\", 1, false, 0], [45, 7.7, \"S\", \"s3\", 1, false, 0],"
                + " [45, 8.15, \"X\", \"x1\", 0, false, 0], [45, 8.15, \"X\", \"x2\", 0, false, 0], [45, 8.15, \"X\", \"x3\", 0, false, 0]]");
        Bitmap shot = host.screenshot("GMap");
        assertTrue(hasColour(shot, CLUSTER_ROVERS, 270, 170, 330, 230));
        assertTrue(hasColour(shot, CLUSTER_STATIONS, 300 - d - 30, 170, 300 - d + 30, 230));
        // No rover cluster colour near 8.3, and a tap there returns a rover id; a tap at 8.15
        // returns an x id.
        assertFalse(hasColour(shot, CLUSTER_ROVERS, 300 + d - 30, 140, 300 + d + 30, 230));
        assertTrue(id(300 + d).startsWith("r"));
        assertTrue(id(300 + d / 2).startsWith("x"));
    }

    @Test
    public void bookmarkIconsFollowBrandAndType() throws Exception {
        // At zoom 17 the bookmarks, 0.0008° apart, are drawn at separate columns.
        open(17);
        String[][] bookmarks = {{"PYLON", "axioteq"}, {"DRAINAGE_OUTLET", "case_ih"}, {"ROCK", "steyr"},
                {"WETLAND", "rtk"}, {"OTHER", "raven"}, {"PYLON", "other"}, {"HOLE", "new_holland"}};
        int[] icons = {R.drawable.bookmark_pylon_axioteq, R.drawable.bookmark_drainage_outlet_caseih, R.drawable.bookmark_rock_steyr,
                R.drawable.bookmark_wetland_rtk, R.drawable.bookmark_other_raven, R.drawable.bookmark_pylon_newholland,
                R.drawable.bookmark_other_newholland};
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < bookmarks.length; i++) {
            // Each bookmark row is [[lat, lng], type, brand], at offset -0.0024 + 0.0008i from the
            // centre.
            rows.append(i == 0 ? "" : ",").append("[[45, ").append(7.9976 + 0.0008 * i).append("], \"").append(bookmarks[i][0])
                    .append("\", \"").append(bookmarks[i][1]).append("\"]");
        }
        host.command("GMap", 9, rows.append("]").toString());
        Bitmap shot = host.screenshot("GMap");
        for (int i = 0; i < bookmarks.length; i++) {
            // Each expected drawable is scaled to 50 x 50 before it is compared with the
            // screenshot.
            Bitmap icon = Bitmap.createScaledBitmap(drawable(icons[i]), 50, 50, true);
            assertTrue("bookmark " + i, shows(shot, icon, 300 + px(-0.0024 + 0.0008 * i, 17), 175));
        }
    }

    @Test
    public void locationIsAskedForAndADenialOrACancelChangesNothing() throws Exception {
        // Permission denied but a fix known, so opening GMap asks for fine location.
        host.permission(false);
        host.location(45, 8);
        host.open("GMap", 400, 400);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, host.activity.requestedPermissions);
        CameraPosition before = map("GMap").getCameraPosition();
        host.answer(false);
        assertEquals(before, map("GMap").getCameraPosition());

        host.open("GMap", 400, 400);
        // Empty arrays are what Android delivers for a cancelled request; the call bypasses
        // answer, so settle is run by hand.
        host.activity.onRequestPermissionsResult(host.activity.requestCode, new String[0], new int[0]);
        host.settle();
        assertEquals(before, map("GMap").getCameraPosition());

        host.open("GMap", 400, 400);
        // Each open mounts a new view under the same name; only the grant moves the camera to the
        // fix.
        host.answer(true);
        assertCamera("GMap", 45, 8, 6);
    }

    @Test
    public void withLocationSwitchedOffNothingIsShownAndRoversAreFramed() throws Exception {
        host.permission(true);
        // Permission granted but location mode off: no location dot shows, and command 8 still
        // frames the given point.
        host.locationMode(false);
        host.location(45, 8);
        host.open("GMap", 400, 400);
        assertFalse(hasColour(host.screenshot("GMap"), LOCATION_BLUE, 0, 0, 400, 400));
        host.command("GMap", 8, "[[46, 9]]");
        assertCamera("GMap", 46, 9, 6);
    }
}
