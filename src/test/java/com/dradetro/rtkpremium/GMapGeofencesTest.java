package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The geofences map opens hybrid and reports ready, and is released when JS unmounts it. */
public class GMapGeofencesTest extends MapTest {

    @Test
    public void opensAHybridMapReportsReadyAndStopsDrawingItOnClose() {
        host.open("GMapGeofences", 300, 300);
        assertEquals(1, events("onMapReady").size());
        assertEquals(HYBRID, host.screenshot("GMapGeofences").getPixel(150, 150));
        assertEquals(0, closeAndDraw("GMapGeofences").getPixel(150, 150));
    }
}
