/*
 * Keeps one lazily created OrganizationManager, built on the application context. Its API client,
 * deployment configuration, preferences manager and district service are taken from their own
 * shared instances.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrganizationManager_ extends OrganizationManager {

    private Context appContext;
    private static OrganizationManager_ instance;

    private OrganizationManager_(Context context) {
        appContext = context;
    }

    public static OrganizationManager_ getInstance_(Context context) {
        // Only the first call creates and wires the instance; later calls return it and ignore the
        // context they pass.
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new OrganizationManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(appContext);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(appContext);
        preferencesManager = PreferencesManager_.getInstance_(appContext);
        districtService = DistrictService_.getInstance_(appContext);
        // The root context becomes the application context, so the title and terminology getters
        // read app resources from it, except getHomeTitle, which uses its own argument.
        context = appContext;
    }
}
