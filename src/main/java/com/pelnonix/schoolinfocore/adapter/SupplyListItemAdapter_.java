/*
 * Creates a SupplyListItemAdapter tied to a context and routes its loading across threads. init_
 * sets the API client, organization manager and context from context_, and runs from both the
 * constructor and rebind. beginLoad queues the parent's blocking request on a background executor,
 * and that request ends by calling loadFinished, which this class forwards to the main thread
 * before the list is replaced and notified.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Wires the API client and organization manager from a context, runs the load in the background
 * and shows its result on the main thread.
 */
public final class SupplyListItemAdapter_ extends SupplyListItemAdapter {

    private Context context_;

    private SupplyListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SupplyListItemAdapter_ getInstance_(Context context) {
        return new SupplyListItemAdapter_(context);
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void loadFinished(final List<SupplyListItem> loadedItems) {
        // Already on the main thread, the parent applies the items directly with no extra post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadFinished(loadedItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The qualified call reaches the parent's version; a plain loadFinished would
                    // land in this override again.
                    SupplyListItemAdapter_.super.loadFinished(loadedItems);
                }
            }, 0L);
        }
    }

    @Override
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The parent's load blocks on the network, then calls loadFinished from this
                    // background thread, so the override above posts it.
                    SupplyListItemAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    // Throwables of any kind reach the default uncaught handler instead of
                    // vanishing with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
