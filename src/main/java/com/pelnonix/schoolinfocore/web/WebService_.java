package com.pelnonix.schoolinfocore.web;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.PreferencesManager_;

/**
 * Not a singleton: each getInstance_ call builds a new instance on the given context, the
 * activity that the URL opens in.
 */
public final class WebService_ extends WebService {

    private Context context_;

    private WebService_(Context context) {
        context_ = context;
        init_();
    }

    public static WebService_ getInstance_(Context context) {
        return new WebService_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and re-resolves the dependency from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
