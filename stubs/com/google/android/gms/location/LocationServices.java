// Stand-in for Google Play services' LocationServices (see README: fused location needs Google Play services on a device).
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the fused location provider. */
public class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
