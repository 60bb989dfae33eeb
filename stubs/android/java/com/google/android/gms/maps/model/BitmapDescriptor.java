/*
 * Stand-in for play-services-maps 17.0.0's BitmapDescriptor (com.google.android.gms.maps.model),
 * taken out with the maps library, whose map needs the Google Play services maps module that this
 * machine doesn't have: the image of a marker's icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
