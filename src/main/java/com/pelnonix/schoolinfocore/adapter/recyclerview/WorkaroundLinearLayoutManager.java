package com.pelnonix.schoolinfocore.adapter.recyclerview;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for lists whose data can change between a notify and the next layout
 * pass, such as the chat. RecyclerView then throws IndexOutOfBoundsException ("Inconsistency
 * detected") during layout; that pass is logged and dropped, and the next one lays out the
 * current data.
 */
public class WorkaroundLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "WorkaroundLayoutManager";

    public WorkaroundLinearLayoutManager(Context context) {
        super(context);
    }

    public WorkaroundLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Inconsistent adapter data during layout", e);
        }
    }

    /**
     * Predictive animations lay out rows that the adapter may no longer hold, which is where the
     * inconsistency shows up, so they are turned off.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
