/*
 * Wraps the saved-organization adapter so that its dependencies are filled in from the given
 * context and its work runs on the right thread. The constructor and rebind both resolve the
 * preferences manager, API client and token service through init_, and also set the inherited
 * context field. List notification is forced onto the main thread. Organization and badge loading
 * are pushed onto a background executor.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SavedOrganizationAdapter_ extends SavedOrganizationAdapter {
    private Context context_;

    /**
     * The context must be stored before init_ runs, because init_ reads context_ to resolve every
     * dependency.
     */
    private SavedOrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a fresh instance with its own freshly resolved dependencies, so callers
     * that need one shared adapter must keep the returned object.
     */
    public static SavedOrganizationAdapter_ getInstance_(Context context) {
        return new SavedOrganizationAdapter_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        apiClient = ApiClient_.getInstance_(context_);
        firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swapping the context re-runs init_, so all four injected fields are replaced with instances
     * looked up from the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void notifyList() {
        // If the caller is already on the main looper's thread, the parent runs at once; otherwise
        // it is posted to the UI thread with no delay, so it runs after the current call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SavedOrganizationAdapter_.super.notifyList();
                }
            }, 0L);
        }
    }

    public void loadOrganizations() {
        // The parent's loading runs on a background thread. Any throwable is handed to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SavedOrganizationAdapter_.super.loadOrganizations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    protected void loadBadgeCounters() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SavedOrganizationAdapter_.super.loadBadgeCounters();
                } catch (Throwable e){
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
