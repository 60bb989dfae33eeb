/*
 * Subclass of the quick-link list adapter that supplies its content and organization managers from
 * a Context and routes each call to a fitting thread. Every view-facing method (refreshItems,
 * itemsAddedToEmptyList, onAdapterReady, showList, showEmptyView, removeLoadingIndicator,
 * loadMoreCompleted) reaches its base version on the main thread. checkForNewContent goes to a
 * background executor. Background code in the base class can therefore call these view methods
 * directly, and the adapter must receive its managers through getInstance_ or rebind before use.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class QuickLinkListItemAdapter_
    extends QuickLinkListItemAdapter
{

    private Context context_;

    /**
     * Private, so instances come only from getInstance_, which builds a new adapter each time.
     */
    private QuickLinkListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static QuickLinkListItemAdapter_ getInstance_(Context context) {
        return new QuickLinkListItemAdapter_(context);
    }

    /**
     * Injects contentManager, organizationManager and context, which the base class reads during
     * loads and refreshes.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinds to a new Context, for example after the old one is gone, and resolves the managers
     * again through it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<QuickLinkDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode, final boolean scrollToTop) {
        // Each wrapper follows the same rule: run at once on the main looper, or else post to the
        // UI thread with zero delay. The base method therefore never runs on a worker thread, and
        // calls made off the main thread return before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode, scrollToTop);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {








                    QuickLinkListItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode, scrollToTop);
                }

            }, 0);
        }
    }

    @Override
    protected void itemsAddedToEmptyList(final List<QuickLinkDataNode> newItems) {
        // Same main-thread routing, used when the first items arrive in a list that was empty.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.itemsAddedToEmptyList(newItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {








                    QuickLinkListItemAdapter_.super.itemsAddedToEmptyList(newItems);
                }

            }, 0);
        }
    }

    @Override
    protected void onAdapterReady() {
        // Readiness is signalled on the UI thread so that whatever it triggers can change views.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.onAdapterReady();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    QuickLinkListItemAdapter_.super.onAdapterReady();
                }

            }, 0);
        }
    }

    @Override
    protected void showList() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    QuickLinkListItemAdapter_.super.showList();
                }

            }, 0);
        }
    }

    @Override
    protected void showEmptyView() {
        // Switching between the list and the empty view changes visibility, so it must run on the
        // UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showEmptyView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    QuickLinkListItemAdapter_.super.showEmptyView();
                }

            }, 0);
        }
    }

    @Override
    protected void removeLoadingIndicator() {
        // The loading indicator is removed on the UI thread, whichever thread finished loading.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.removeLoadingIndicator();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    QuickLinkListItemAdapter_.super.removeLoadingIndicator();
                }

            }, 0);
        }
    }

    @Override
    public void loadMoreCompleted(final List<QuickLinkDataNode> newItems) {
        // Paging results are delivered on the main thread so appending items and notifying the
        // list happen together there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadMoreCompleted(newItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {






                    QuickLinkListItemAdapter_.super.loadMoreCompleted(newItems);
                }

            }, 0);
        }
    }

    @Override
    public void checkForNewContent() {
        // The new-content check runs on a background executor because it may do network or disk
        // work. A Throwable goes to the default uncaught-exception handler, because the executor
        // thread would otherwise swallow it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    QuickLinkListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
