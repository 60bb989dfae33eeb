package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResourceCachingService_
    extends ResourceCachingService
{

    private Context context_;
    private static ResourceCachingService_ instance_;

    private ResourceCachingService_(Context context) {
        context_ = context;
    }

    /**
     * Single shared instance on the application context, so the background job and the sponsor
     * service use the same one and no activity is kept.
     */
    public static ResourceCachingService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ResourceCachingService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        context = context_;
    }

}
