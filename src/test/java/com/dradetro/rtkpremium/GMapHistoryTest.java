/*
 * Checks GMapHistory end to end through Host. The tests open a view (mostly 400 x 300), send
 * commands (0 for brand and track, 1 for highlight index, 2 for snapshot size, 3 for appended
 * points), then read screenshot pixels or emitted event fields. The line is read on row 150 and
 * markers a few rows above it, and x gives the column of a longitude.
 */
package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

/**
 * What GMapHistory does for JS (points, appending, highlight, snapshot), then the brand colours
 * and the snapshot's wait. Tracks run along latitude 45, so they lie on the view's middle row.
 */
public class GMapHistoryTest extends MapTest {
    private static final int RTK = 0xFF1E2D3B;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Seven points 0.001° apart, indices 0 to 6; with every fifth point marked, points 0 and 5
     * (8.000 and 8.005) carry markers.
     */
    private static final String TRACK = "[45, 8.000], [45, 8.001], [45, 8.002], [45, 8.003], [45, 8.004], [45, 8.005], [45, 8.006]";

    private Bitmap openTrack(String brand) throws Exception {
        host.open("GMapHistory", 400, 300);
        // The brand goes in as written, so callers include quotes: "\"rtk\"" sends ["rtk"], ""
        // sends [] and "null" sends [null].
        host.command("GMapHistory", 0, "[[" + brand + "], " + TRACK + "]");
        return host.screenshot("GMapHistory");
    }

    /** The screen column of a longitude on the row of latitude 45. */
    private int x(double longitude) {
        CameraPosition camera = map("GMapHistory").getCameraPosition();
        // 200 is the centre column of the 400 px view, and px gives the column offset for the
        // longitude difference at the camera's zoom, so x of the camera's longitude is 200.
        return 200 + px(longitude - camera.target.longitude, camera.zoom);
    }

    @Test
    public void opensAHybridMapWithoutLocationReportsReadyAndStopsDrawingItOnClose() {
        host.permission(true);
        host.open("GMapHistory", 400, 300);
        assertEquals(1, events("onMapReady").size());
        assertEquals(HYBRID, host.screenshot("GMapHistory").getPixel(200, 150));
        assertEquals(0, closeAndDraw("GMapHistory").getPixel(200, 150));
    }

    @Test
    public void aTrackIsDrawnInTheBrandColourWithEveryFifthPointAndFitsTheCamera() throws Exception {
        Bitmap shot = openTrack("\"rtk\"");
        LatLngBounds visible = map("GMapHistory").getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(45, 8)) && visible.contains(new LatLng(45, 8.006)));
        assertTrue(map("GMapHistory").getCameraPosition().zoom > 16);

        // Midway between points 1 and 2 there is line but no marker.
        assertEquals(RTK, shot.getPixel((x(8.001) + x(8.002)) / 2, 150));
        assertEquals(WHITE, shot.getPixel(x(8.000), 150));
        assertEquals(RTK, shot.getPixel(x(8.005), 145));
        assertEquals(HYBRID, shot.getPixel(x(8.003), 145));
    }

    @Test
    public void appendedPointsContinueTheLineAndTheEveryFifthCount() throws Exception {
        openTrack("\"rtk\"");
        // The appended points take indices 7 to 10, so the count continues: 8.0025 at index 10 is
        // marked and 8.0035 at index 9 is not.
        host.command("GMapHistory", 3, "[[45, 8.0055], [45, 8.0045], [45, 8.0035], [45, 8.0025]]");
        Bitmap shot = host.screenshot("GMapHistory");
        assertEquals(RTK, shot.getPixel(x(8.0025), 145));
        assertEquals(HYBRID, shot.getPixel(x(8.0035), 145));

        // The column is taken before the append; it shows the map until the point at 8.01 extends
        // the line through it.
        int beyondTheTrack = x(8.006) + 10;
        assertEquals(HYBRID, shot.getPixel(beyondTheTrack, 150));
        host.command("GMapHistory", 3, "[[45, 8.01]]");
        assertEquals(RTK, host.screenshot("GMapHistory").getPixel(beyondTheTrack, 150));
    }

    @Test
    public void theHighlightMovesToTheTruncatedIndexAndIgnoresOneOutOfRange() throws Exception {
        openTrack("\"rtk\"");
        // The highlight's ring reaches 12 px above the line, where a point marker doesn't.
        host.command("GMapHistory", 1, "[5.7]");
        Bitmap shot = host.screenshot("GMapHistory");
        assertEquals(RTK, shot.getPixel(x(8.005), 138));
        assertEquals(HYBRID, shot.getPixel(x(8.000), 138));

        // Index 7 is past the last index, 6, so the highlight stays on 8.005.
        host.command("GMapHistory", 1, "[7]");
        assertEquals(RTK, host.screenshot("GMapHistory").getPixel(x(8.005), 138));
    }

    @Test
    public void aSnapshotIsAScaledBase64Png() throws Exception {
        openTrack("\"rtk\"");
        // Half the view's 400 x 300 size; the check expects exactly that size, with map colour in
        // its corner.
        host.command("GMapHistory", 2, "[200, 150]");
        byte[] png = Base64.decode((String) events("onSnapshotTaken").get(0).get("base64"), Base64.NO_WRAP);
        Bitmap snapshot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, snapshot.getWidth());
        assertEquals(150, snapshot.getHeight());
        assertEquals(HYBRID, snapshot.getPixel(5, 5));
    }

    @Test
    public void thePolylineColourFollowsTheBrand() throws Exception {
        // Each brand runs through openTrack, which opens a new view under the same name; "other",
        // an empty brand array and null expect the same colour as new_holland.
        String[] brands = {"\"axioteq\"", "\"case_ih\"", "\"steyr\"", "\"raven\"", "\"new_holland\"", "\"other\"", "", "null"};
        int[] colours = {0xFF00AAC2, 0xFFC10926, 0xFFE20026, 0xFF0072AB, 0xFFFED300, 0xFFFED300, 0xFFFED300, 0xFFFED300};
        for (int i = 0; i < brands.length; i++) {
            assertEquals(brands[i], colours[i], openTrack(brands[i]).getPixel((x(8.001) + x(8.002)) / 2, 150));
        }
    }

    @Test
    public void aSnapshotWaitsForTheMapToSettleAndEachRequestGetsItsOwnTries() throws Exception {
        // A 0 x 0 view never yields a snapshot. After resizing, a new request gets its own tries,
        // and exactly one event shows that the first request left nothing pending.
        host.open("GMapHistory", 0, 0);
        host.command("GMapHistory", 2, "[100, 100]");
        assertTrue(events("onSnapshotTaken").isEmpty());

        host.view("GMapHistory").setLayoutParams(new FrameLayout.LayoutParams(400, 300));
        host.command("GMapHistory", 2, "[100, 100]");
        assertEquals(1, events("onSnapshotTaken").size());
    }
}
