/*
 * Stand-in for play-services-maps 17.0.0's LatLng (com.google.android.gms.maps.model), taken out
 * with the maps library, whose map needs the Google Play services maps module that this machine
 * doesn't have.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
