package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class ContactNewsfeedCategorySubscriptionAdapter_ extends ContactNewsfeedCategorySubscriptionAdapter {
    private Context context_;

    private ContactNewsfeedCategorySubscriptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactNewsfeedCategorySubscriptionAdapter_ getInstance_(Context context) {
        return new ContactNewsfeedCategorySubscriptionAdapter_(context);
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
