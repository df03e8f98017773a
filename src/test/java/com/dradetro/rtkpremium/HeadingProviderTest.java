/*
 * Feeds rotation readings through the host to a started HeadingProvider and checks each bearing it
 * reports, in degrees from north, to within 0.01.
 */
package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;

import com.dradetro.rtkpremium.map.HeadingProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The compass bearing that HeadingProvider reports, in degrees from north, 0 to 360. */
public class HeadingProviderTest extends MapTest {

    @Test
    public void reportsTheRotationVectorAsABearingFromNorth() {
        List<Double> bearings = new ArrayList<>();
        HeadingProvider headingProvider = new HeadingProvider(host.activity);
        headingProvider.setChangeEventListener(bearings::add);
        headingProvider.start();

        // Each reading reaches the listener once, so three headings give three bearings.
        host.heading(0);
        host.heading(90);
        // A heading of -90 comes back as 270, wrapped into 0 to 360.
        host.heading(-90);
        assertEquals(3, bearings.size());
        assertEquals(0, bearings.get(0), 0.01);
        assertEquals(90, bearings.get(1), 0.01);
        assertEquals(270, bearings.get(2), 0.01);
    }
}
