/*
 * Stand-in for play-services-maps 17.0.0's CameraUpdateFactory (com.google.android.gms.maps), which
 * needs the Google Play services maps module that this machine doesn't have.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
