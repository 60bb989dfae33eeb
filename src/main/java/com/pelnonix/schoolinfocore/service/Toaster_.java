/*
 * Keeps one Toaster_ for the process, built on first request from the application context, with
 * the notifier set aside during setup. showToastInternal and cancelToast run directly when already
 * on the main thread and otherwise post the call to it with no delay, so the toast is only touched
 * on the main thread.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Toaster_
    extends Toaster
{

    private Context context_;
    private static Toaster_ instance_;

    private Toaster_(Context context) {
        context_ = context;
    }

    public static Toaster_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any activity, so the shared toaster can keep using
            // it.
            instance_ = new Toaster_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    /**
     * The parameters are final so the posted Runnable can capture them.
     */
    @Override
    protected void showToastInternal(final String message, final Integer duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastInternal(message, duration);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Toaster_.super.showToastInternal(message, duration);
                }

            }
            , 0L);
        }
    }

    @Override
    public void cancelToast() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.cancelToast();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    Toaster_.super.cancelToast();
                }

            }
            , 0L);
        }
    }

}
