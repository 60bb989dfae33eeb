/*
 * Supplies one process-wide EmojiService, created on first request and wired to the
 * PreferencesManager singleton.
 */
package com.pelnonix.schoolinfocore.fragment.conversation.emoji;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiService_
    extends EmojiService
{

    private Context context_;
    private static EmojiService_ instance_;

    private EmojiService_(Context context) {
        this.context_ = context;
    }

    public static EmojiService_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the bean is built, so nothing in its setup registers
            // with a fragment that is in the middle of onCreate.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the singleton does not hold on to whichever
            // activity first asked for it.
            instance_ = new EmojiService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
    }

}
