/*
 * Stand-in for play-services-maps 17.0.0's MapsInitializer (com.google.android.gms.maps), which
 * loads the Google Play services maps module that this machine doesn't have. The stand-in map
 * needs no setup.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return SUCCESS;
    }
}
