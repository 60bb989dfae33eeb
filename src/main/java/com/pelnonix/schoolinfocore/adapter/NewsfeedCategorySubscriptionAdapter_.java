package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class NewsfeedCategorySubscriptionAdapter_ extends NewsfeedCategorySubscriptionAdapter {
    private Context context_;

    private NewsfeedCategorySubscriptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsfeedCategorySubscriptionAdapter_ getInstance_(Context context) {
        return new NewsfeedCategorySubscriptionAdapter_(context);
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
