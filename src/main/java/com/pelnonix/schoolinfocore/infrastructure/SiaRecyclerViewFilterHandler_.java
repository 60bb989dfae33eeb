/*
 * Generated AndroidAnnotations subclass that builds the filter handler, injects its
 * OrganizationManager from the context, and routes refreshAdapterFilter onto the main thread.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;

public final class SiaRecyclerViewFilterHandler_
    extends SiaRecyclerViewFilterHandler
{

    private Context context_;

    private SiaRecyclerViewFilterHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a new handler instance.
     */
    public static SiaRecyclerViewFilterHandler_ getInstance_(Context context) {
        return new SiaRecyclerViewFilterHandler_(context);
    }


    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
    }

    /**
     * Swaps the context and injects the organization manager again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void refreshAdapterFilter(final String filterText) {
        // Runs directly on the main thread; from any other thread, such as the filter Timer's, the
        // call is posted to the UI thread with zero delay.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.refreshAdapterFilter(filterText);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SiaRecyclerViewFilterHandler_.super.refreshAdapterFilter(filterText);
                }
            }, 0L);
        }
    }

}
