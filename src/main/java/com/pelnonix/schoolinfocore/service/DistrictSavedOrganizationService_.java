/*
 * Wires DistrictSavedOrganizationService to the deployment configuration, the preferences and the
 * API client, and moves setSavedOrganization onto the background executor so that callers return
 * at once.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Not a singleton: every getInstance_ call builds a new object wired to the shared singleton
 * beans.
 */
public final class DistrictSavedOrganizationService_ extends DistrictSavedOrganizationService {

    private Context context_;

    private DistrictSavedOrganizationService_(Context context) {
        context_ = context;
        // init_ runs inside the constructor, so the three fields are set before getInstance_ hands
        // the object out.
        init_();
    }

    public static DistrictSavedOrganizationService_ getInstance_(Context context) {
        return new DistrictSavedOrganizationService_(context);
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        apiClient = ApiClient_.getInstance_(context_);
    }

    /**
     * rebind keeps the given context, not its application context, and wires the three fields
     * again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void setSavedOrganization(final int organizationId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictSavedOrganizationService_.super.setSavedOrganization(organizationId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
