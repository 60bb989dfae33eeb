/*
 * Builds ConversationAttachmentAdapter instances through getInstance_ and makes each of its
 * @UiThread methods run on the main thread. Each override calls the parent directly when already
 * on the main looper's thread. Otherwise it queues the call through UiThreadExecutor with zero
 * delay. init_ has nothing to wire, so the stored context is never read here and rebind only
 * replaces it.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationAttachmentModel;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class ConversationAttachmentAdapter_
    extends ConversationAttachmentAdapter {

    private Context context_;

    private ConversationAttachmentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call makes a new, separate adapter.
     */
    public static ConversationAttachmentAdapter_ getInstance_(Context context) {
        return new ConversationAttachmentAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<ConversationAttachmentModel> newItems) {
        // Off the main thread a refresh runs later, and the caller returns before the list
        // changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(newItems);
        } else {
            // The task, with an empty id and a delay of 0 ms, is posted to the main thread.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call runs the parent's code and does not come back
                    // through this override.
                    ConversationAttachmentAdapter_.super.refreshItems(newItems);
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
                    ConversationAttachmentAdapter_.super.showList();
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
                    ConversationAttachmentAdapter_.super.showEmptyView();
                }

            }, 0L);
        }
    }

    @Override
    protected void itemsAddedToEmptyList(final List<ConversationAttachmentModel> newItems) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.itemsAddedToEmptyList(newItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAttachmentAdapter_.super.itemsAddedToEmptyList(newItems);
                }

            }, 0L);
        }
    }

    @Override
    protected void onAdapterReady() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onAdapterReady();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAttachmentAdapter_.super.onAdapterReady();
                }

            }, 0L);
        }
    }

}
