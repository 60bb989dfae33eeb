/*
 * Keeps one lazily created, process-wide instance of LoadingDialogService. Its showDialog and
 * hideDialog always run the inherited dialog code on the main thread. Called on the main thread,
 * they delegate straight away. Called from any other thread, they post the call to the UI thread
 * executor and return at once, so the dialog changes later.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingDialogService_ extends LoadingDialogService {

    private Context appContext;
    private static LoadingDialogService_ instance;

    private LoadingDialogService_(Context context) {
        appContext = context;
    }

    public static LoadingDialogService_ getInstance_(Context context) {
        // Only the first call builds the instance, and later calls ignore the context they pass.
        // The notifier is set to null during construction and put back afterwards, so setting up
        // this instance does not register with whatever notifier the caller had active.
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeping the application context rather than the caller's context stops the
            // long-lived singleton from holding on to an Activity.
            instance = new LoadingDialogService_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
    }

    public void showDialog(final Context context, final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialog(context, message);
        } else {
            // The empty id and zero delay queue the call to the UI thread as soon as possible. A
            // background caller therefore returns before the dialog is shown.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LoadingDialogService_.super.showDialog(context, message);
                }
            }, 0L);
        }
    }

    public void hideDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LoadingDialogService_.super.hideDialog();
                }
            }, 0L);
        }
    }
}
