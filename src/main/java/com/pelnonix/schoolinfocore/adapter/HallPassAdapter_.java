package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class HallPassAdapter_ extends HallPassAdapter {
    private Context context_;

    private HallPassAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static HallPassAdapter_ getInstance_(Context context) {
        return new HallPassAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the context the adapter builds its cells with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
