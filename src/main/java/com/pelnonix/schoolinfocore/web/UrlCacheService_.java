/*
 * Wires UrlCacheService to its three beans and moves cacheAppUrls onto a background thread.
 * getInstance_ creates the instance and runs init_ on its first call, then returns that same
 * instance, so the beans are set before any cacheAppUrls runs.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ReachUrlService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UrlCacheService_
    extends UrlCacheService
{

    private Context context_;
    private static UrlCacheService_ instance_;

    private UrlCacheService_(Context context) {
        context_ = context;
    }

    /**
     * Single shared instance on the application context.
     */
    public static UrlCacheService_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is active while the instance and its beans are built; the caller's
            // notifier is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the static instance does not hold on to an
            // activity.
            instance_ = new UrlCacheService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Each bean comes from its own getInstance_ factory, given the application context.
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        reachUrlService = ReachUrlService_.getInstance_(context_);
    }

    @Override
    public void cacheAppUrls() {
        // Returns at once. The links are resolved on the shared background executor, and any
        // throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Calls the parent's body; calling cacheAppUrls here would only queue this
                    // task again.
                    UrlCacheService_.super.cacheAppUrls();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
