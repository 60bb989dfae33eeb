package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreferencesManager_ extends PreferencesManager {

    private Context context_;
    private static PreferencesManager_ instance_;

    private PreferencesManager_(Context context) {
        context_ = context;
    }

    /**
     * Created once, on the application context, so the instance never holds an activity.
     */
    public static PreferencesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and restored afterwards, so building
            // it attaches nothing to a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PreferencesManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }
}
