/*
 * Wraps the sponsor adapter so that its managers and context are filled in from a given context,
 * and so that UI-annotated methods run on the main thread. Each redirected method runs the
 * parent's version at once when called from the main looper's thread, and otherwise posts it to
 * the UI thread with no delay. New-content checks run on a background executor, and failures go to
 * the default uncaught-exception handler.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SponsorAdapter_ extends SponsorAdapter {
    private Context context_;

    private SponsorAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call returns a new adapter with newly resolved managers; nothing is cached here.
     */
    public static SponsorAdapter_ getInstance_(Context context) {
        return new SponsorAdapter_(context);
    }

    /**
     * context_ must be set before this runs. Both the constructor and rebind store it first, then
     * look up the content and organization managers from it.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * The one- and two-argument refreshItems overloads in the base class call this four-argument
     * version. So every refresh, including bus events and background content checks, ends up on
     * the main thread.
     */
    public void refreshItems(final List<SponsorDataNode> items, final boolean showEmptyItemTextWhenEmpty, final boolean tryFilterWithParentNode, final boolean isLoadMoreCompleted) {
        // Work posted from another thread runs later, so the caller returns before the list has
        // changed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(items, showEmptyItemTextWhenEmpty, tryFilterWithParentNode, isLoadMoreCompleted);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.refreshItems(items, showEmptyItemTextWhenEmpty, tryFilterWithParentNode, isLoadMoreCompleted);
                }
            }, 0L);
        }
    }

    protected void itemsAddedToEmptyList(final List<SponsorDataNode> items) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.itemsAddedToEmptyList(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.itemsAddedToEmptyList(items);
                }
            }, 0L);
        }
    }

    protected void onAdapterReady() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAdapterReady();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.onAdapterReady();
                }
            }, 0L);
        }
    }

    protected void showList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.showList();
                }
            }, 0L);
        }
    }

    protected void showEmptyView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEmptyView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.showEmptyView();
                }
            }, 0L);
        }
    }

    /**
     * removeLoadingIndicator is called from both disableLoadMore and loadMoreCompleted.
     * Redirecting it keeps footer removal on the main thread either way.
     */
    protected void removeLoadingIndicator() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeLoadingIndicator();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.removeLoadingIndicator();
                }
            }, 0L);
        }
    }

    /**
     * The dataNodes list is captured as it is. If the caller changes it before the posted task
     * runs, the change shows up in what gets appended.
     */
    public void loadMoreCompleted(final List<SponsorDataNode> dataNodes) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMoreCompleted(dataNodes);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    SponsorAdapter_.super.loadMoreCompleted(dataNodes);
                }
            }, 0L);
        }
    }

    /**
     * The content manager's online fetch runs off the main thread. Its result then reaches the
     * screen through the redirected refreshItems above.
     */
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SponsorAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
