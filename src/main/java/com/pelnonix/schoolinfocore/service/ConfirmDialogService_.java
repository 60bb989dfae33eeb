/*
 * ConfirmDialogService_ provides the shared ConfirmDialogService instance and wires in its theme
 * service. It also ensures the dialog is always shown and hidden on the main thread. Calls already
 * on the main thread run directly. Calls from any other thread are posted to the UI thread and
 * return before the dialog changes.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmDialogService_
        extends ConfirmDialogService
{

    private Context context_;
    private static ConfirmDialogService_ instance_;

    private ConfirmDialogService_(Context context) {
        context_ = context;
    }

    public static ConfirmDialogService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ConfirmDialogService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // This must run before any showConfirmDialog call, because that method reads the theme
        // through appThemeService.
        appThemeService = AppThemeService_.getInstance_(context_);
    }

    @Override
    public void showConfirmDialog(final Context context, final String content, final String positiveText, final String negativeText, final Runnable onPositive, final Runnable onNegative) {
        // On the main thread the call runs immediately, so a caller on the UI thread sees the
        // dialog state change before the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showConfirmDialog(context, content, positiveText, negativeText, onPositive, onNegative);
        }
        else {
            // The task is posted with an empty id and zero delay, so it runs on the next pass of
            // the UI thread.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConfirmDialogService_.super.showConfirmDialog(context, content, positiveText, negativeText, onPositive, onNegative);
                }

            }, 0L);
        }
    }

    @Override
    public void hideDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideDialog();
        }
        else {
            // Hiding from a background thread is deferred in the same way, so the dialog field
            // changes only on the UI thread.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConfirmDialogService_.super.hideDialog();
                }

            }, 0L);
        }
    }

}
