/*
 * Creates one ReachService on the first request, bound to the application context, and hands it
 * the OrganizationManager and ReachUrlService it uses to read Reach settings and build the
 * announcements URL.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReachService_
    extends ReachService
{

    private Context context_;
    private static ReachService_ instance_;

    private ReachService_(Context context) {
        context_ = context;
    }

    /**
     * Single shared instance on the application context, so the announcements read at startup
     * are kept for the home screen.
     */
    public static ReachService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is swapped out while the instance is built and put back afterwards, so
            // init_ registers nothing with a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ReachService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        reachUrlService = ReachUrlService_.getInstance_(context_);
    }

}
