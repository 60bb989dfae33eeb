/*
 * Stand-in for play-services-maps 17.0.0's UiSettings (com.google.android.gms.maps), whose map
 * needs the Google Play services maps module that this machine doesn't have. Keeps the setting;
 * the stand-in map draws no buttons.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled;

    public final void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
