package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoleService_ extends RoleService {

    private Context context_;
    private static RoleService_ instance_;

    private RoleService_(Context context) {
        context_ = context;
    }

    /**
     * Created once, on the application context, so the instance never holds an activity.
     */
    public static RoleService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and restored afterwards, so building
            // it attaches nothing to a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RoleService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }
}
