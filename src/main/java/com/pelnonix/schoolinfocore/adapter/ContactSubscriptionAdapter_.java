package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class ContactSubscriptionAdapter_ extends ContactSubscriptionAdapter {
    private Context context_;

    private ContactSubscriptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactSubscriptionAdapter_ getInstance_(Context context) {
        return new ContactSubscriptionAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the context the adapter builds its rows with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
