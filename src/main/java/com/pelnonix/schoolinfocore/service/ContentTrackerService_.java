/*
 * Holds a single ContentTrackerService, created lazily against the application context. init_
 * injects PreferencesManager and then runs the after-inject hook. contentUpdated and contentSeen
 * are queued on BackgroundExecutor, so a caller returns before the change is applied or persisted.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentTrackerService_ extends ContentTrackerService {
    private Context context_;

    /**
     * Created on the first getInstance_ call and returned unchanged on every later call; the
     * context passed later is ignored.
     */
    private static ContentTrackerService_ instance_;

    private ContentTrackerService_(Context context) {
        context_ = context;
    }

    public static ContentTrackerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view notifier while the singleton is built and restores it
            // afterwards, so construction is not tied to whatever notifier was active at call
            // time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the long-lived
            // singleton does not hold a short-lived context.
            instance_ = new ContentTrackerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * preferencesManager must be assigned first, because afterInjectContentTrackerService reads
     * the ContentTracker from it.
     */
    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        afterInjectContentTrackerService();
    }

    @Override
    public void contentUpdated(final int orgId, final ContentCacheType type) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentTrackerService_.super.contentUpdated(orgId, type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void contentSeen(final int orgId, final ContentCacheType type) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentTrackerService_.super.contentSeen(orgId, type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
