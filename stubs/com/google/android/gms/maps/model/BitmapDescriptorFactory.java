// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker icons. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    /** Keeps the bitmap itself, which the map draws for as long as a marker shows it. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
