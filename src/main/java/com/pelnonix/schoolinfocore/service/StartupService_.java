/*
 * Creates a new StartupService_ on every getInstance_ call and wires its collaborators from their
 * accessors with the given context; rebind swaps the context and wires them again.
 * startMainActivity and showNoNetworkDialog run at once on the main thread and are otherwise
 * posted to it, while fetchConversationData and beginLoadAppSettings are handed to
 * BackgroundExecutor. Because each instance is new, the startup-in-progress guard only blocks
 * repeated start calls made on the same object.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.db.ConversationRepository_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class StartupService_
    extends StartupService
{

    private Context context_;

    private StartupService_(Context context) {
        context_ = context;
        init_();
    }

    public static StartupService_ getInstance_(Context context) {
        return new StartupService_(context);
    }

    private void init_() {
        contentCheckerService = ContentCheckerService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        conversationService = ConversationService_.getInstance_(context_);
        conversationRepository = ConversationRepository_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        appSettingsService = AppSettingsService_.getInstance_(context_);
        resourceCachingService = ResourceCachingService_.getInstance_(context_);
        reachService = ReachService_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        preloadedContentService = PreloadedContentService_.getInstance_(context_);
    }

    /**
     * Keeps the same object but replaces every collaborator with the one returned for the new
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void startMainActivity() {
        // Called from loadingFinished on a background thread, so this normally posts the call to
        // the main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startMainActivity();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    StartupService_.super.startMainActivity();
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showNoNetworkDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoNetworkDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    StartupService_.super.showNoNetworkDialog();
                }

            }
            , 0L);
        }
    }

    @Override
    protected void fetchConversationData() {
        // Returns at once; the prefetch runs later on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StartupService_.super.fetchConversationData();
                } catch (Throwable e) {
                    // Any Throwable from the task goes to the process's default uncaught-exception
                    // handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void beginLoadAppSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Each retry from loadingFinished passes through here again, queuing a fresh
                    // background task.
                    StartupService_.super.beginLoadAppSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
