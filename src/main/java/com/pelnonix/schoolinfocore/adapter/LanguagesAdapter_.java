package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context and then fills the language list from it.
 */
public final class LanguagesAdapter_ extends LanguagesAdapter {
    private Context context_;

    private LanguagesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LanguagesAdapter_ getInstance_(Context context) {
        return new LanguagesAdapter_(context);
    }

    private void init_() {
        context = context_;
        afterInjectLanguagesAdapter();
    }

    /**
     * Replaces the context and builds the list again with its resources.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
