/*
 * Builds the single ContentManager instance lazily with the application context and then assigns
 * its singleton dependencies.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.db.ContentRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentManager_
    extends ContentManager
{

    private Context appContext;
    private static ContentManager_ instance_;

    private ContentManager_(Context context) {
        appContext = context;
    }

    /**
     * The first call creates the instance. Later calls return that same instance and ignore the
     * context passed in.
     */
    public static ContentManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view-change notifier while the bean is built and restores the previous
            // one afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the long-lived singleton holds no activity
            // context.
            instance_ = new ContentManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs after the ContentManager constructor has already registered with Bus, so these fields
     * are still null during registration.
     */
    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(appContext);
        contentRepository = ContentRepository_.getInstance_(appContext);
        contentRestClient = ContentRestClient_.getInstance_(appContext);
        networkCheckerService = NetworkCheckerService_.getInstance_(appContext);
        preferencesManager = PreferencesManager_.getInstance_(appContext);
        contentTrackerService = ContentTrackerService_.getInstance_(appContext);
        newsItemReadTrackerService = NewsItemReadTrackerService_.getInstance_(appContext);
        context = appContext;
    }

}
