/*
 * Keeps one DeploymentConfiguration per process and fills in its ApiClient dependency when that
 * instance is first created.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeploymentConfiguration_ extends DeploymentConfiguration {
    private static DeploymentConfiguration_ instance_;

    private Context context_;

    public Context getContext_() {
        return context_;
    }

    private DeploymentConfiguration_(Context context) {
        super();
        context_ = context;
    }

    /**
     * The first call builds the instance on the application context and wires its dependencies
     * while the view-change notifier is set to null, then restores that notifier. Later calls
     * return the same object and ignore the context they pass.
     */
    public static DeploymentConfiguration_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeploymentConfiguration_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.apiClient = ApiClient_.getInstance_(context_);
    }
}
