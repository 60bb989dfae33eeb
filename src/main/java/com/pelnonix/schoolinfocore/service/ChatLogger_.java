/*
 * ChatLogger_ hands out one shared ChatLogger_ that is created on the first getInstance_ call and
 * bound to the application context, not to the caller's context. Later calls return that same
 * object and ignore their context argument.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatLogger_
    extends ChatLogger
{

    private static ChatLogger_ instance_;
    private Context context_;

    private ChatLogger_(Context context) {
        context_ = context;
    }

    public static ChatLogger_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance is built and
            // initialised, and is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ChatLogger_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
