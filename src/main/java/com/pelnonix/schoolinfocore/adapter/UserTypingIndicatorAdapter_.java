/*
 * Builds the typing-indicator adapter for a context and sends addIndicator and removeIndicator
 * through a main-thread check. On the main thread the base method runs at once; from any other
 * thread the call is posted to the main looper with no delay and runs later, in posting order. The
 * context field the base class reads is filled only by init_, which both the constructor and
 * rebind call.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Sets the root context and moves the indicator changes, which the socket reports on its own
 * thread, onto the main thread.
 */
public final class UserTypingIndicatorAdapter_ extends UserTypingIndicatorAdapter {
    /**
     * Kept so init_ can copy it into the inherited context field; rebind replaces it and copies it
     * again.
     */
    private Context context_;

    private UserTypingIndicatorAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static UserTypingIndicatorAdapter_ getInstance_(Context context) {
        return new UserTypingIndicatorAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void addIndicator(final ConversationParticipantModel participant) {
        // On the main thread the change is applied before this returns; from the socket thread it
        // is only queued, so the caller cannot expect the indicators to be updated right after the
        // call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addIndicator(participant);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    UserTypingIndicatorAdapter_.super.addIndicator(participant);
                }
            }, 0L);
        }
    }

    @Override
    public void removeIndicator(final int userId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeIndicator(userId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    UserTypingIndicatorAdapter_.super.removeIndicator(userId);
                }
            }, 0L);
        }
    }
}
