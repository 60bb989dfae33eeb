/*
 * Stand-in for android-maps-extensions 2.4.0's MarkerOptions (com.androidmapsextensions), taken
 * out with the library, whose map needs the Google Play services maps module that this machine
 * doesn't have.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }
}
