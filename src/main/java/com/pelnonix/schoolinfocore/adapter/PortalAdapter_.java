/*
 * Subclass of the portal adapter that sets its context and runs refreshItems on the main thread.
 * It calls directly when already there; otherwise it posts with no delay, and the call returns
 * before the list changes.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class PortalAdapter_
    extends PortalAdapter
{

    private Context context_;

    private PortalAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PortalAdapter_ getInstance_(Context context) {
        return new PortalAdapter_(context);
    }

    private void init_() {
        // This context is used to inflate each row, so it has to be set before the first
        // onCreateViewHolder.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<PortalAppModel> apps) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshItems(apps);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAdapter_.super.refreshItems(apps);
                }
            }, 0L);
        }
    }

}
