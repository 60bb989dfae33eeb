/*
 * Keeps one process-wide ApiClient_, built on first request from the application context and wired
 * to the DeploymentConfiguration_ singleton before it is returned.
 */
package com.pelnonix.schoolinfocore.network;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiClient_ extends ApiClient {
    private Context appContext;
    private static ApiClient_ instance;

    private ApiClient_(Context context) {
        appContext = context;
    }

    public static ApiClient_ getInstance_(Context context) {
        if (instance == null) {
            // The view-change notifier is cleared while init_ runs, and the caller's previous
            // notifier is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ApiClient_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(appContext);
        context = appContext;
    }
}
