/*
 * Stand-in for play-services-maps 17.0.0's CameraPosition (com.google.android.gms.maps.model),
 * taken out with the maps library, whose map needs the Google Play services maps module that this
 * machine doesn't have.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder() {
        }

        public final Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public final Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public final CameraPosition build() {
            return new CameraPosition(target, zoom, 0, 0);
        }
    }
}
