/*
 * Builds SubscriptionService instances by pulling each injected collaborator from the given
 * context. getInstance_ creates a new object on every call. rebind swaps in a new context and
 * fetches all the dependencies again.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

public final class SubscriptionService_ extends SubscriptionService {

    private Context context_;

    private SubscriptionService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Not a singleton: two calls give two separate services.
     */
    public static SubscriptionService_ getInstance_(Context context) {
        return new SubscriptionService_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        apiClient = ApiClient_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and reassigns every injected field from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
