/*
 * Wires a LogoutService with the shared service instances for a context and moves
 * logoutAndStartLogin onto a background executor. Unlike the singleton services, getInstance_
 * makes a new instance on every call and stores the context exactly as given.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Context;

import com.pelnonix.schoolinfocore.db.ConversationRepository_;

import org.androidannotations.api.BackgroundExecutor;

public final class LogoutService_ extends LogoutService {

    private Context appContext;

    private LogoutService_(Context context) {
        appContext = context;
        // init_ runs inside the constructor, so every dependency is set before the instance is
        // returned.
        init_();
    }

    public static LogoutService_ getInstance_(Context context) {
        return new LogoutService_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(appContext);
        preferencesManager = PreferencesManager_.getInstance_(appContext);
        contentManager = ContentManager_.getInstance_(appContext);
        contentCheckerService = ContentCheckerService_.getInstance_(appContext);
        appSettingsService = AppSettingsService_.getInstance_(appContext);
        conversationRepository = ConversationRepository_.getInstance_(appContext);
        context = appContext;
    }

    /**
     * Swaps the context and reruns init_, reassigning every dependency and the root context from
     * the new context.
     */
    public void rebind(Context context) {
        appContext = context;
        init_();
    }

    public void logoutAndStartLogin(final Activity activity) {
        // Returns at once while the logout runs on a background thread. Any Throwable goes to the
        // default uncaught exception handler so it is not lost on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LogoutService_.super.logoutAndStartLogin(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
