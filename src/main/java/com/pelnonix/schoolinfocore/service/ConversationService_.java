/*
 * Holds a single ConversationService bound to the application context. It assigns every dependency
 * in init_, including the context field, and runs setConversationMuted on BackgroundExecutor.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.db.ConversationRepository_;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.network.ApiClient_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationService_ extends ConversationService {
    private Context context_;

    /**
     * Created on the first getInstance_ call and reused afterwards, whatever context later calls
     * pass.
     */
    private static ConversationService_ instance_;

    private ConversationService_(Context context) {
        context_ = context;
    }

    public static ConversationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared while the singleton is built and then restored, as in
            // ContentTrackerService_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ConversationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Unlike ContentTrackerService_, there is no after-inject hook. The instance is ready once
     * these assignments complete.
     */
    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        repository = ConversationRepository_.getInstance_(context_);
        userProfileService = UserProfileService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

    @Override
    protected void setConversationMuted(final List<ConversationModel> conversations) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Throwables from the superclass call go to the default uncaught-exception
                    // handler instead of being dropped silently.
                    ConversationService_.super.setConversationMuted(conversations);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
