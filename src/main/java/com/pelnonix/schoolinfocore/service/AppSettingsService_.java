package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.db.ContentRepository_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSettingsService_ extends AppSettingsService {

    private Context context_;
    private static AppSettingsService_ instance_;

    private AppSettingsService_(Context context) {
        context_ = context;
    }

    /**
     * Created once, on the application context, so the instance never holds an activity.
     */
    public static AppSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and restored afterwards, so building
            // it attaches nothing to a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppSettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        contentRestClient = ContentRestClient_.getInstance_(context_);
        contentRepository = ContentRepository_.getInstance_(context_);
    }

    /**
     * Returns at once; the request runs on BackgroundExecutor.
     */
    @Override
    public void getAppSettingsFromNetwork() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AppSettingsService_.super.getAppSettingsFromNetwork();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
