/*
 * Stand-in for android-maps-extensions 2.4.0's OnMapReadyCallback (com.androidmapsextensions),
 * taken out with the library, whose map needs the Google Play services maps module that this
 * machine doesn't have.
 */
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
