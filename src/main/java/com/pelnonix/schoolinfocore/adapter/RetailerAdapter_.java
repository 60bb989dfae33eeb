/*
 * Subclass that gives RetailerAdapter its context and makes loadRetailers run on the main thread.
 * It runs at once when already there, and otherwise posts the call to the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class RetailerAdapter_
    extends RetailerAdapter
{

    private Context context_;

    /**
     * Private, so instances are made only through getInstance_.
     */
    private RetailerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static RetailerAdapter_ getInstance_(Context context) {
        return new RetailerAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Swaps in a new Context, which is then used to inflate rows.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadRetailers(final List<SupplyListAffiliate> items) {
        // A call from a worker thread returns before the list changes, because the update is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadRetailers(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    RetailerAdapter_.super.loadRetailers(items);
                }

            }, 0);
        }
    }

}
