package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class OkaloosaStudentsAdapter_ extends OkaloosaStudentsAdapter {
    private Context context_;

    private OkaloosaStudentsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OkaloosaStudentsAdapter_ getInstance_(Context context) {
        return new OkaloosaStudentsAdapter_(context);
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
