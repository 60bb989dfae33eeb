/*
 * Subclass of the picture list adapter that supplies its content manager, organization manager and
 * context, and decides which thread each operation runs on. Seven operations, from refreshItems to
 * loadMoreCompleted, are forced onto the main thread, and checkForNewContent is moved to a
 * background executor. Any routed call that has to be posted returns before its work has run.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PictureListItemAdapter_
    extends PictureListItemAdapter
{

    private Context context_;

    private PictureListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PictureListItemAdapter_ getInstance_(Context context) {
        return new PictureListItemAdapter_(context);
    }

    /**
     * Resolves both managers for the current context; rebind repeats this for a new one.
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

    @Override
    public void refreshItems(final List<PictureDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode, final boolean scrollToTop) {
        // From a worker thread the refresh is posted with no delay, so the four arguments are
        // captured as final and used when the main thread runs it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode, scrollToTop);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PictureListItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode, scrollToTop);
                }
            }, 0L);
        }
    }

    @Override
    protected void itemsAddedToEmptyList(final List<PictureDataNode> items) {
        // Same main-thread routing as refreshItems, here for items added to an empty list.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.itemsAddedToEmptyList(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PictureListItemAdapter_.super.itemsAddedToEmptyList(items);
                }
            }, 0L);
        }
    }

    @Override
    protected void onAdapterReady() {
        // Runs on the main thread whatever the caller's thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAdapterReady();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PictureListItemAdapter_.super.onAdapterReady();
                }
            }, 0L);
        }
    }

    @Override
    protected void showList() {
        // showList and showEmptyView are kept on the main thread whichever thread calls them.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PictureListItemAdapter_.super.showList();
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
                    PictureListItemAdapter_.super.showEmptyView();
                }
            }, 0L);
        }
    }

    @Override
    protected void removeLoadingIndicator() {
        // Also routed to the main thread, so a background load can call this directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeLoadingIndicator();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PictureListItemAdapter_.super.removeLoadingIndicator();
                }
            }, 0L);
        }
    }

    @Override
    public void loadMoreCompleted(final List<PictureDataNode> newItems) {
        // Results of a load-more can be passed in from any thread; the superclass handling then
        // runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMoreCompleted(newItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PictureListItemAdapter_.super.loadMoreCompleted(newItems);
                }
            }, 0L);
        }
    }

    @Override
    public void checkForNewContent() {
        // Always runs on the executor's worker, even when called from the main thread, so this
        // call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PictureListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    // Failures in the check go to the default uncaught-exception handler rather
                    // than disappearing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
