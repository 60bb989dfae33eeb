/*
 * Lets loadEmojis be called from any thread. It runs directly on the main thread and otherwise is
 * posted there with no delay, so a caller on another thread returns before the list changes. init_
 * has nothing to wire, and rebind only records the new context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class EmojiAdapter_ extends EmojiAdapter {
    private Context context_;

    private EmojiAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EmojiAdapter_ getInstance_(Context context) {
        return new EmojiAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadEmojis(final List<String> emojis) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.loadEmojis(emojis);
            return;
        }
        // The emojis reference is captured, so the copy into the adapter happens when the task
        // runs, not at the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EmojiAdapter_.super.loadEmojis(emojis);
            }
        }, 0L);
    }
}
