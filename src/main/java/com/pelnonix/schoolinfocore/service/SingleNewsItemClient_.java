/*
 * Keeps one shared SingleNewsItemClient_, created on first request and then reused. Setup detaches
 * the current OnViewChangedNotifier, wires the inherited deploymentConfiguration and context
 * fields, and puts the notifier back.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleNewsItemClient_
    extends SingleNewsItemClient
{

    private Context context_;
    private static SingleNewsItemClient_ instance_;

    private SingleNewsItemClient_(Context context) {
        context_ = context;
    }

    public static SingleNewsItemClient_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so later calls with any other context get this
            // same object.
            instance_ = new SingleNewsItemClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        context = context_;
    }

}
