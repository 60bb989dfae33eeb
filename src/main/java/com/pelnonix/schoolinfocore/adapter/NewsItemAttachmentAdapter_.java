package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

/**
 * Sets the root context. Each getInstance_ call returns a new adapter.
 */
public final class NewsItemAttachmentAdapter_ extends NewsItemAttachmentAdapter {
    private Context context_;

    private NewsItemAttachmentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsItemAttachmentAdapter_ getInstance_(Context context) {
        return new NewsItemAttachmentAdapter_(context);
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
