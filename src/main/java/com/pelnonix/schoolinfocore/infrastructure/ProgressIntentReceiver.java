package com.pelnonix.schoolinfocore.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Lets any screen or service show or hide the progress indicator of the activity in front. The
 * broadcasts stay inside the app's own package; SiaActivity registers the receiver while started.
 */
public class ProgressIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_SHOW_PROGRESS = "com.pelnonix.schoolinfocore.action.SHOW_PROGRESS";
    public static final String ACTION_HIDE_PROGRESS = "com.pelnonix.schoolinfocore.action.HIDE_PROGRESS";

    public interface ProgressIntentReceivedCallbacks {
        void showProgress();

        void hideProgress();
    }

    private ProgressIntentReceivedCallbacks callbacks;

    public void setCallbacks(ProgressIntentReceivedCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_PROGRESS);
        filter.addAction(ACTION_HIDE_PROGRESS);
        return filter;
    }

    public static void broadcastProgressShowIntent(Context context) {
        broadcast(context, ACTION_SHOW_PROGRESS);
    }

    public static void broadcastProgressHideIntent(Context context) {
        broadcast(context, ACTION_HIDE_PROGRESS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callbacks == null || intent == null) {
            return;
        }
        if (ACTION_SHOW_PROGRESS.equals(intent.getAction())) {
            callbacks.showProgress();
        } else if (ACTION_HIDE_PROGRESS.equals(intent.getAction())) {
            callbacks.hideProgress();
        }
    }

    /**
     * A null context, such as a fragment's activity after it was detached, sends nothing.
     */
    private static void broadcast(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
