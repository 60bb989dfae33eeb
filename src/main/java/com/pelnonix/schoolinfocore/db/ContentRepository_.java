/*
 * Lazily built singleton whose getInstance_ wires organizationManager and the application context
 * on the first call. Both saveOrUpdateContentCache overloads queue the parent's save as a
 * BackgroundExecutor task and return before it runs. A failure inside the task goes to the default
 * uncaught exception handler.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass that wires the fields and moves each save onto BackgroundExecutor.
 */
public final class ContentRepository_ extends ContentRepository {

    private Context context_;

    private static ContentRepository_ instance_;

    private ContentRepository_(Context context) {
        context_ = context;
    }

    /**
     * Holds the application context, so the caller's Activity is not kept alive by the singleton.
     */
    public static ContentRepository_ getInstance_(Context context) {
        // Only the first call builds the instance, and later calls return it whatever context they
        // pass.
        if (instance_ == null) {
            // The current notifier is set aside during construction and restored afterwards, so
            // building the singleton leaves the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContentRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // organizationManager comes from its own singleton, built from the same application
        // context.
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Returns at once. The empty-content check in super runs later, on the background thread.
     */
    public void saveOrUpdateContentCache(final ContentCacheType cacheType, final int organizationId, final String cacheContent) {
        // The caller's thread doesn't wait for the save, which runs later on a BackgroundExecutor
        // worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ContentRepository_.super.saveOrUpdateContentCache(cacheType, organizationId, cacheContent);
                } catch (Throwable exception) {
                    // The caller has already returned, so an error is handed to the default
                    // uncaught exception handler rather than thrown back to it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Same background hand-off as the overload above, for the save without an organization id.
     */
    public void saveOrUpdateContentCache(final ContentCacheType cacheType, final String cacheContent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ContentRepository_.super.saveOrUpdateContentCache(cacheType, cacheContent);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
