package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: the geofences map opens hybrid and reports ready. */
public class GMapGeofencesTest extends MapTest {

    @Test
    public void opensAHybridMapAndReportsReady() {
        host.open("GMapGeofences", 300, 300);
        assertEquals(1, events("onMapReady").size());
        assertEquals(HYBRID, host.screenshot("GMapGeofences").getPixel(150, 150));
    }
}
