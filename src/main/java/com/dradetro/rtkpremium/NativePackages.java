/*
 * Registers three native map view managers with React Native and no native modules. React Native
 * calls both methods when it loads the package.
 */
package com.dradetro.rtkpremium;

import com.dradetro.rtkpremium.map.GMap;
import com.dradetro.rtkpremium.map.GMapGeofences;
import com.dradetro.rtkpremium.map.GMapHistory;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lista todos los packages nativos creados
 */
public class NativePackages implements ReactPackage {

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		// Each call builds fresh manager instances, and the returned list is fixed-size.
		return Arrays.<ViewManager>asList(
				new GMap(),
				new GMapGeofences(),
				new GMapHistory());
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// An empty list, so this package adds views only.
		List<NativeModule> modules = new ArrayList<>();
		return modules;
	}

}
