/*
 * Supplies the single shared ConversationRepository and moves its four save methods onto
 * AndroidAnnotations' BackgroundExecutor. getInstance_ builds the instance on first use, wiring
 * the context and OrganizationManager before returning it. Each overridden save calls the parent
 * method inside a background task and returns at once. Reads, existence checks and deletion are
 * inherited unchanged and run on the caller's thread.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.UUID;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationRepository_ extends ConversationRepository {

    private Context context_;

    /**
     * Created lazily by getInstance_ and kept for the life of the process.
     */
    private static ConversationRepository_ instance_;

    private ConversationRepository_(Context context) {
        context_ = context;
    }

    public static ConversationRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and restored
            // afterwards, so the new instance is not tied to whichever view happens to be under
            // construction.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the long-lived
            // singleton does not hold on to an Activity.
            instance_ = new ConversationRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both fields are filled in before getInstance_ returns, because the inherited methods
        // read context and the parent's organizationManager directly.
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }
    public void saveConversationCache(final int parentHomeOrgId, final String responseJson) {
        // The task has zero delay and an empty ID and serial key, so it is queued right away and
        // not held behind other saves.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ConversationRepository_.super.saveConversationCache(parentHomeOrgId, responseJson);
                } catch (Throwable exception) {
                    // Failures inside the task are forwarded to the default uncaught-exception
                    // handler, which in debug mode is the one SiaApplication installs.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Same wrapping as saveConversationCache; the caller returns before the participants file is
     * written.
     */
    public void saveParticipantsCache(final int orgId, final String json) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ConversationRepository_.super.saveParticipantsCache(orgId, json);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Same wrapping; the message JSON is written to the file for this conversation UUID after the
     * call returns.
     */
    public void saveMessagesCache(final UUID conversationId, final String json) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ConversationRepository_.super.saveMessagesCache(conversationId, json);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Same wrapping; the attachment JSON is written to the file for this conversation UUID after
     * the call returns.
     */
    public void saveAttachmentsCache(final UUID conversationId, final String json) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ConversationRepository_.super.saveAttachmentsCache(conversationId, json);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
