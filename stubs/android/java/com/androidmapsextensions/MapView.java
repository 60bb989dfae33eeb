/*
 * Stand-in for android-maps-extensions 2.4.0's MapView (com.androidmapsextensions, over
 * play-services-maps 17.0.0's MapView), which needs the Google Play services maps module that this
 * machine doesn't have. Not a renderer: a plain FrameLayout that holds a stand-in GoogleMap's
 * marker views and its open info window, and hands the map over on the main thread.
 */
package com.androidmapsextensions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * A map asked for and not yet handed over is no longer handed over.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /**
     * As the real view: the callback comes later, on the main thread.
     */
    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
