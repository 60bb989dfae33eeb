package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Sets the root context and makes sure refreshItems runs on the main thread.
 */
public final class GroupedEventAdapter_ extends GroupedEventAdapter {

    private Context context_;

    private GroupedEventAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupedEventAdapter_ getInstance_(Context context) {
        return new GroupedEventAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * EventsFragment hands the list in from a background thread; the call is then posted to the
     * main thread with no delay.
     */
    @Override
    public void refreshItems(final List<EventDataNode> items) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    GroupedEventAdapter_.super.refreshItems(items);
                }
            }, 0L);
        }
    }
}
