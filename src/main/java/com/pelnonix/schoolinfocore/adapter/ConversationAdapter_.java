/*
 * Builds ConversationAdapter instances through getInstance_, filling its context and service
 * fields, and makes each of its @UiThread methods run on the main thread. Each override checks
 * whether the caller is already on the main looper's thread and then calls the parent directly.
 * Otherwise it queues the call through UiThreadExecutor with no delay, so the work runs later and
 * the caller returns at once. rebind swaps the context and repeats the wiring.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.service.ConversationService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.socket.event.ConversationDeleted;
import com.pelnonix.schoolinfocore.socket.event.ConversationRenamed;
import com.pelnonix.schoolinfocore.socket.event.MessageCreatedInConversation;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class ConversationAdapter_
    extends ConversationAdapter {

    /**
     * The context given at creation or by rebind, which init_ copies into the parent's context
     * field.
     */
    private Context context_;

    /**
     * Reached only through getInstance_, which makes a new adapter on each call.
     */
    private ConversationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ConversationAdapter_ getInstance_(Context context) {
        return new ConversationAdapter_(context);
    }

    /**
     * Fills the parent's injected fields; this must happen before the adapter inflates views or
     * uses the services.
     */
    private void init_() {
        conversationService = ConversationService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and fetches both services again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<ConversationModel> newItems) {
        // A caller already on the main thread runs the parent method synchronously, as the REUSE
        // propagation asks.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(newItems);
        } else {
            // Off the main thread the call is queued with an empty id and a delay of 0 ms.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches ConversationAdapter's code rather than this
                    // override, which would go through the thread check again.
                    ConversationAdapter_.super.refreshItems(newItems);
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
                    ConversationAdapter_.super.showList();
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
                    ConversationAdapter_.super.showEmptyView();
                }

            }, 0L);
        }
    }

    @Override
    protected void itemsAddedToEmptyList(final List<ConversationModel> newItems) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.itemsAddedToEmptyList(newItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAdapter_.super.itemsAddedToEmptyList(newItems);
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
                    ConversationAdapter_.super.onAdapterReady();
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
                    ConversationAdapter_.super.removeLoadingIndicator();
                }

            }, 0L);
        }
    }

    @Override
    public void loadMoreCompleted(final List<ConversationModel> newItems) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMoreCompleted(newItems);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAdapter_.super.loadMoreCompleted(newItems);
                }

            }, 0L);
        }
    }

    @Override
    public void onMessageCreated(final MessageCreatedInConversation event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onMessageCreated(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAdapter_.super.onMessageCreated(event);
                }

            }, 0L);
        }
    }

    @Override
    public void onConversationDeleted(final ConversationDeleted event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onConversationDeleted(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAdapter_.super.onConversationDeleted(event);
                }

            }, 0L);
        }
    }

    @Override
    public void onConversationRenamed(final ConversationRenamed event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onConversationRenamed(event);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ConversationAdapter_.super.onConversationRenamed(event);
                }

            }, 0L);
        }
    }

}
