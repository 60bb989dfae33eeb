/*
 * Creates one ReachUrlService on the first request, bound to the application context, and gives it
 * the OrganizationManager whose app settings decide which links get the school id.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReachUrlService_
    extends ReachUrlService
{

    private Context context_;
    private static ReachUrlService_ instance_;

    private ReachUrlService_(Context context) {
        context_ = context;
    }

    /**
     * Single shared instance on the application context.
     */
    public static ReachUrlService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ReachUrlService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs once, straight after construction and while the view notifier is cleared, before the
     * instance is returned.
     */
    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
    }

}
