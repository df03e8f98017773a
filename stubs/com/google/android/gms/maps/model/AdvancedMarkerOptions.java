// Stand-in for the Google Maps SDK's AdvancedMarkerOptions (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps.model;

/** Options of an advanced marker. android-maps-utils' MarkerManager names it, so its class must load; nothing here makes one. */
public class AdvancedMarkerOptions extends MarkerOptions {
}
