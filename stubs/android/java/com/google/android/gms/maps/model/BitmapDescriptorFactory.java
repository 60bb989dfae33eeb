/*
 * Stand-in for play-services-maps 17.0.0's BitmapDescriptorFactory
 * (com.google.android.gms.maps.model), taken out with the maps library, whose map needs the Google
 * Play services maps module that this machine doesn't have.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
