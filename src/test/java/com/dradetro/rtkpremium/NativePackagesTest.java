/*
 * Builds NativePackages against a React application context over Robolectric's application and
 * checks what it hands React Native: view managers named GMap, GMapGeofences and GMapHistory, and
 * an empty list of native modules.
 */
package com.dradetro.rtkpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The package registers the three map views and no native modules. */
@RunWith(RobolectricTestRunner.class)
public class NativePackagesTest {

    @Test
    public void registersTheThreeMapViewsAndNoModules() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<ViewManager> managers = new NativePackages().createViewManagers(context);
        // The names are compared as an ordered list, so the package must return the managers in
        // exactly this order.
        assertEquals(List.of("GMap", "GMapGeofences", "GMapHistory"), managers.stream().map(ViewManager::getName).toList());
        assertTrue(new NativePackages().createNativeModules(context).isEmpty());
    }
}
