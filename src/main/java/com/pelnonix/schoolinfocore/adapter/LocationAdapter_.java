/*
 * Builds LocationAdapter instances tied to a Context. init_ sets contentManager,
 * organizationManager and context from the stored context, once at construction and again on each
 * rebind. Each view-facing override runs its base method directly when called on the main looper's
 * thread, or otherwise queues it with UiThreadExecutor at zero delay and returns.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Resolves the content and organization managers for a context and moves each view-touching
 * method onto the main thread. checkForNewContent always runs in the background.
 */
public final class LocationAdapter_ extends LocationAdapter {

    /**
     * Holds the context between construction and rebind; init_ reads it and copies it into the
     * inherited context field.
     */
    private Context context_;

    /**
     * Private, so getInstance_ is the only way in, and init_ has run before any caller gets the
     * object.
     */
    private LocationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call.
     */
    public static LocationAdapter_ getInstance_(Context context) {
        return new LocationAdapter_(context);
    }

    private void init_() {
        // Both managers come from context_, the same object assigned to context below, so the
        // three fields agree after each init_.
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the context and resolves every injected field again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        // Repeating init_ fetches fresh managers for the new context rather than keeping the ones
        // from the old context.
        init_();
    }

    // Each method below runs at once on the main thread and is posted to it from any other
    // thread, so the view work in the base class always runs on the main thread.

    @Override
    public void refreshItems(final List<LocationDataNode> items, final boolean showEmptyItemTextWhenEmpty, final boolean tryFilterWithParentNode, final boolean isLoadMoreCompleted) {
        // When this check passes, the base method completes inside this call; when it fails, the
        // call returns and the work happens later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(items, showEmptyItemTextWhenEmpty, tryFilterWithParentNode, isLoadMoreCompleted);
        } else {
            // The queued task captures the caller's list object itself and the three boolean flags
            // as they stood at the call.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The LocationAdapter_.super call bypasses this override, so the task neither
                    // checks the thread again nor queues itself a second time.
                    LocationAdapter_.super.refreshItems(items, showEmptyItemTextWhenEmpty, tryFilterWithParentNode, isLoadMoreCompleted);
                }
            }, 0L);
        }
    }

    @Override
    protected void itemsAddedToEmptyList(final List<LocationDataNode> items) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.itemsAddedToEmptyList(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationAdapter_.super.itemsAddedToEmptyList(items);
                }
            }, 0L);
        }
    }

    /**
     * onAdapterReady, showList, showEmptyView and removeLoadingIndicator have no parameters, so
     * their tasks capture nothing but this adapter.
     */
    @Override
    protected void onAdapterReady() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAdapterReady();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationAdapter_.super.onAdapterReady();
                }
            }, 0L);
        }
    }

    @Override
    protected void showList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationAdapter_.super.showList();
                }
            }, 0L);
        }
    }

    @Override
    protected void showEmptyView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEmptyView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationAdapter_.super.showEmptyView();
                }
            }, 0L);
        }
    }

    @Override
    protected void removeLoadingIndicator() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeLoadingIndicator();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationAdapter_.super.removeLoadingIndicator();
                }
            }, 0L);
        }
    }

    /**
     * As with items above, dataNodes is passed by reference, so the base method reads the list's
     * contents at the time the task runs.
     */
    @Override
    public void loadMoreCompleted(final List<LocationDataNode> dataNodes) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMoreCompleted(dataNodes);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationAdapter_.super.loadMoreCompleted(dataNodes);
                }
            }, 0L);
        }
    }

    /**
     * Always runs on a background executor; any throwable goes to the default uncaught-exception
     * handler.
     */    @Override
    public void checkForNewContent() {
        // This call returns before the base check has begun, so its effects cannot be relied on
        // right afterwards.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Calls the base method makes to the overrides above dispatch to this class,
                    // which posts that work back to the main thread.
                    LocationAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
