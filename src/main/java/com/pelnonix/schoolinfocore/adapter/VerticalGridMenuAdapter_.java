package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.util.GridMenuItemProvider_;

/**
 * Sets the root context and the menu item provider. Each getInstance_ call returns a new adapter.
 */
public final class VerticalGridMenuAdapter_ extends VerticalGridMenuAdapter {
    private Context context_;

    private VerticalGridMenuAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static VerticalGridMenuAdapter_ getInstance_(Context context) {
        return new VerticalGridMenuAdapter_(context);
    }

    private void init_() {
        gridMenuItemProvider = GridMenuItemProvider_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
