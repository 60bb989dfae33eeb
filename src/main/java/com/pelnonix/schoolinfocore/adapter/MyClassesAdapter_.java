package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class MyClassesAdapter_ extends MyClassesAdapter {
    private Context context_;

    private MyClassesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MyClassesAdapter_ getInstance_(Context context) {
        return new MyClassesAdapter_(context);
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
