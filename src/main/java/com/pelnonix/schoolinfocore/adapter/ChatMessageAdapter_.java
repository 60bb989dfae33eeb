/*
 * A concrete adapter that getInstance_ builds for a context, filling the parent's service fields
 * and context; rebind fills them again for a new context. Each overridden UI method runs the
 * parent's version straight away when called on the main thread. From any other thread it posts
 * that call to the main thread with no delay, so the caller returns before the list changes.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.db.ConversationRepository_;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;

import java.util.List;
import java.util.UUID;

import org.androidannotations.api.UiThreadExecutor;

public final class ChatMessageAdapter_ extends ChatMessageAdapter {
    /**
     * Context used to look up the services; replaced by rebind.
     */
    private Context context_;

    private ChatMessageAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatMessageAdapter_ getInstance_(Context context) {
        return new ChatMessageAdapter_(context);
    }

    /**
     * Runs from the constructor and from rebind; it gets each service through its own getInstance_
     * with the stored context and copies that context into the parent's context field.
     */
    private void init_() {
        userProfileService = UserProfileService_.getInstance_(context_);
        conversationRepository = ConversationRepository_.getInstance_(context_);
        appThemeService = AppThemeService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the context and repeats the injection; the item list, RecyclerView, flags and image
     * request stay as they are.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadMessages(final List<ConversationMessageModel> messages) {
        // Checking against the main looper's thread decides between an immediate call and a posted
        // one. A posted call runs later, so code after it on the calling thread can run before the
        // adapter has changed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMessages(messages);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ChatMessageAdapter_.super.loadMessages(messages);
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
                    ChatMessageAdapter_.super.onAdapterReady();
                }
            }, 0L);
        }
    }

    /**
     * A posted page is applied later, so the loading flag stays set until then and the scroll
     * listener keeps ignoring the top of the list.
     */
    @Override
    public void loadMoreCompleted(final List<ConversationMessageModel> messages) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMoreCompleted(messages);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ChatMessageAdapter_.super.loadMoreCompleted(messages);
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
                    ChatMessageAdapter_.super.removeLoadingIndicator();
                }
            }, 0L);
        }
    }

    @Override
    public void initAdapter(final RecyclerView recyclerView, final Runnable onAdapterReadyCallback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initAdapter(recyclerView, onAdapterReadyCallback);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ChatMessageAdapter_.super.initAdapter(recyclerView, onAdapterReadyCallback);
                }
            }, 0L);
        }
    }

    @Override
    public void addOrUpdateMessage(final ConversationMessageModel message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addOrUpdateMessage(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ChatMessageAdapter_.super.addOrUpdateMessage(message);
                }
            }, 0L);
        }
    }

    @Override
    public void removeMessage(final UUID clientId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeMessage(clientId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ChatMessageAdapter_.super.removeMessage(clientId);
                }
            }, 0L);
        }
    }
}
