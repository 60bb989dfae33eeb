package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppIconService_ extends AppIconService {

    private Context context_;
    private static AppIconService_ instance_;

    private AppIconService_(Context context) {
        context_ = context;
    }

    /**
     * Created once, on the application context, so the instance never holds an activity.
     */
    public static AppIconService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and restored afterwards, so building
            // it attaches nothing to a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppIconService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }
}
