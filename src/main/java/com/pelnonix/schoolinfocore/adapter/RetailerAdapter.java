/*
 * RecyclerView adapter that shows a list of supply-list affiliates (retailers). loadRetailers
 * replaces the shown data on the UI thread. Each bound row receives its retailer and the shared
 * click listener, and row views are inflated from the root context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.viewholder.RetailerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class RetailerAdapter extends SiaRecyclerViewAdapterBase<RetailerViewHolder> {
    /**
     * Injected root context, used to inflate each row layout.
     */
    @RootContext
    protected Context context;

    /**
     * Shared by every row and passed on at bind time. It is null until setClickListener is called,
     * so it should be set before rows are bound.
     */
    private IClickListener<SupplyListAffiliate> clickListener;

    public void setClickListener(IClickListener<SupplyListAffiliate> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The adapter owns this list. loadRetailers copies items into it, so later changes to the
     * caller's list do not show until the next load.
     */
    private List<SupplyListAffiliate> retailers = new ArrayList<>();

    /**
     * With REUSE, a call already on the UI thread runs directly, and other calls are posted there
     * before the list is touched.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadRetailers(List<SupplyListAffiliate> items) {
        // Clearing first makes each load replace the previous retailers rather than add to them.
        retailers.clear();
        retailers.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RetailerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.retailer_view, viewGroup, false);
        return new RetailerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RetailerViewHolder retailerViewHolder, int i) {
        SupplyListAffiliate retailer = retailers.get(i);
        retailerViewHolder.bind(retailer, clickListener);
    }

    @Override
    public int getItemCount() {
        return retailers.size();
    }
}
