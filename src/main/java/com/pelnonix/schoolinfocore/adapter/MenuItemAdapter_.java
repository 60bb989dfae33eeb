/*
 * Wraps MenuItemAdapter around a given context: the constructor and rebind both store it in
 * context_, and init_ copies that into the inherited context field.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class MenuItemAdapter_ extends MenuItemAdapter {
    private Context context_;

    private MenuItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MenuItemAdapter_ getInstance_(Context context) {
        return new MenuItemAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Goes through init_ as well, so after any call both context fields hold the same value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
