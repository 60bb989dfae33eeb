/*
 * Provides the content of a no-network dialog. The retry button checks the network on a background
 * thread, then on the UI thread either restarts StarterActivity in a fresh task and dismisses the
 * parent dialog, or re-enables the button and shows a toast. The view also subscribes to the Bus
 * from construction until it is detached, so a NetworkStateChangedEvent reporting network triggers
 * the same restart without a retry. Dismissal happens only if setParentDialog was called.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.Toaster;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EViewGroup(R.layout.dialog_nonetwork)
public class NoNetworkDialog extends RelativeLayout {

    @ViewById
    protected Button noNetworkRetryButton;
    @ViewById
    protected ProgressBar noNetworkProgress;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected Toaster toaster;

    private final Context context;
    /**
     * May stay null; then the restart still happens but no dialog is dismissed.
     */
    private Dialog parentDialog;

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    public NoNetworkDialog(Context context) {
        super(context);
        this.context = context;

        // Registration lasts until onDetachedFromWindow unregisters the view.
        Bus.register(this);
    }

    @Click(R.id.noNetworkRetryButton)
    public void noNetworkRetryClick() {
        showProgress(true);
        // The button stays disabled until checkNetworkDone reports, which prevents overlapping
        // checks.
        noNetworkRetryButton.setEnabled(false);
        checkNetwork();
    }

    private void showProgress(boolean show) {
        noNetworkProgress.setVisibility(show ? VISIBLE : GONE);
    }

    @Background
    protected void checkNetwork() {
        boolean hasNetwork = networkCheckerService.hasNetwork();
        checkNetworkDone(hasNetwork);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void checkNetworkDone(boolean hasNetwork) {
        showProgress(false);
        if (hasNetwork) {
            // NEW_TASK with CLEAR_TASK discards the existing back stack, so StarterActivity begins
            // a fresh task.
            StarterActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            if (parentDialog != null) {
                parentDialog.dismiss();
            }
        } else {
            noNetworkRetryButton.setEnabled(true);
            toaster.showToast("Unable to connect to server");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        // Only a report of network regained is acted on; losing the network changes nothing here.
        if (event.isHasNetwork()) {
            showProgress(false);
            StarterActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            if (parentDialog != null) {
                parentDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus.unregister(this);
    }
}
