/*
 * Stand-in for android-maps-extensions 2.4.0's Marker (com.androidmapsextensions), taken out with
 * the library, whose map needs the Google Play services maps module that this machine doesn't
 * have. A marker of the stand-in map: the options it was added with, its icon, and a plain view in
 * the MapView (no drawing, no place on the map) whose tap opens the marker's info window, as a tap
 * on a marker does.
 */
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private BitmapDescriptor icon;
    final View view;

    Marker(GoogleMap map, MarkerOptions options, View view) {
        this.map = map;
        this.options = options;
        this.view = view;
        view.setContentDescription(options.title);
        view.setOnClickListener(v -> showInfoWindow());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) options.data;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
