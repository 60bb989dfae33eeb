/*
 * Builds a SupplyListAdapter for a context and moves its two loading steps onto the right threads.
 * init_ fills the API client, organization manager and context fields from context_; the
 * constructor and rebind both call it. beginLoad hands the parent's load to a background task.
 * loadFinished runs the parent's version at once on the main thread and posts it there from any
 * other thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Wires the API client and organization manager from a context, runs the load in the background
 * and delivers its result on the main thread.
 */
public final class SupplyListAdapter_ extends SupplyListAdapter {

    private Context context_;

    private SupplyListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SupplyListAdapter_ getInstance_(Context context) {
        return new SupplyListAdapter_(context);
    }

    /**
     * Each call replaces all three fields, so after rebind nothing still points at the old
     * context.
     */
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
    public void loadFinished(final List<SupplyList> items) {
        // Comparing with the main looper's thread skips the post when the caller is already there,
        // so the result applies right away.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadFinished(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    SupplyListAdapter_.super.loadFinished(items);
                }
            }, 0L);
        }
    }

    @Override
    public void beginLoad() {
        // The blocking request never runs on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The qualified super call runs the parent's load; a plain beginLoad here
                    // would only queue another task.
                    SupplyListAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    // Any throwable, checked or not, goes to the default uncaught handler so it is
                    // not lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
