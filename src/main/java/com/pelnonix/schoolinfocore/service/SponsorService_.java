/*
 * Holds the single SponsorService_ for the process, created on first request from the application
 * context. Setup sets the notifier aside, takes ContentManager, ResourceCachingService,
 * PreferencesManager and ApiClient from their own shared accessors, sets the context, and then
 * restores the notifier.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SponsorService_
    extends SponsorService
{

    private Context context_;
    private static SponsorService_ instance_;

    private SponsorService_(Context context) {
        context_ = context;
    }

    public static SponsorService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Later calls return this object whatever context they pass.
            instance_ = new SponsorService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        resourceCachingService = ResourceCachingService_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        apiClient = ApiClient_.getInstance_(context_);
        context = context_;
    }

}
