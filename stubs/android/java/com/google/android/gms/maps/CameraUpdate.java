/*
 * Stand-in for play-services-maps 17.0.0's CameraUpdate (com.google.android.gms.maps), whose map
 * needs the Google Play services maps module that this machine doesn't have: the camera position
 * that a move goes to, which the stand-in map stores.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * Read by the stand-in map (com.androidmapsextensions.GoogleMap) when it moves its camera.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
