/*
 * Builds the no-network view with a retry button and progress bar, and moves its network check off
 * the main thread. The constructor injects the network checker and toast services. The first
 * onFinishInflate inflates dialog_nonetwork, binds both views and sends retry taps to
 * noNetworkRetryClick. The overrides below run the parent's checkNetwork on a background executor
 * and make sure any call to checkNetworkDone reaches the parent's code on the main thread, where
 * the views can be changed.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoNetworkDialog_
    extends NoNetworkDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps dialog_nonetwork from being inflated twice into this view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NoNetworkDialog_(Context context) {
        super(context);
        init_();
    }

    /**
     * Built in code (Utils.getNetworkUnreachableDialog), so this calls onFinishInflate itself to
     * inflate the layout and bind the views.
     */
    public static NoNetworkDialog build(Context context) {
        NoNetworkDialog_ instance = new NoNetworkDialog_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_nonetwork, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this instance's own notifier and restores the previous one once both
        // services are set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(getContext());
        toaster = Toaster_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are null if dialog_nonetwork lacks their ids; only the button is
        // null-checked here.
        noNetworkRetryButton = ((Button) hasViews.internalFindViewById(R.id.noNetworkRetryButton));
        noNetworkProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.noNetworkProgress));
        if (noNetworkRetryButton!= null) {
            noNetworkRetryButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoNetworkDialog_.this.noNetworkRetryClick();
                }

            }
            );
        }
    }

    @Override
    protected void checkNetworkDone(final boolean hasNetwork) {
        // Already on the main thread, the parent runs at once; from any other thread the call is
        // posted to the UI thread with no delay, so a result from the background check always
        // lands on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.checkNetworkDone(hasNetwork);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NoNetworkDialog_.super.checkNetworkDone(hasNetwork);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void checkNetwork() {
        // The parent's checkNetwork runs as a background task with no delay, so this method
        // returns at once, before the check completes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NoNetworkDialog_.super.checkNetwork();
                } catch (Throwable e) {
                    // Anything thrown inside the task is handed to the default uncaught exception
                    // handler, so it is reported as if uncaught on this thread rather than
                    // swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
