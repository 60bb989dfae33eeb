/*
 * Gives VideoTourRootViewAdapter its inflating context and puts loadItems behind a thread check.
 * On the main thread the swap and redraw happen right away; from any other thread they are posted
 * to the main looper.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Sets the root context and makes sure loadItems runs on the main thread.
 */
public final class VideoTourRootViewAdapter_ extends VideoTourRootViewAdapter {
    private Context context_;

    private VideoTourRootViewAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static VideoTourRootViewAdapter_ getInstance_(Context context) {
        return new VideoTourRootViewAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadItems(final List<VideoTourDataNode> items) {
        // From a background thread the list is copied only when the task runs, so changes the
        // caller makes to its list before then are included.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadItems(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    VideoTourRootViewAdapter_.super.loadItems(items);
                }
            }, 0L);
        }
    }
}
