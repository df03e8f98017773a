// Stand-in for the Google Maps SDK's BitmapDescriptor (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon. */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
