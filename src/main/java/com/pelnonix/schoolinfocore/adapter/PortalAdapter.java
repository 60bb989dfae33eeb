/*
 * Lists portal apps in a RecyclerView, optionally sorted by distance, and binds each row with the
 * click listener and the distance flag. refreshItems replaces all rows at once. Distance mode
 * affects both the sort done at refresh time and how rows are bound.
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
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.viewholder.PortalAppViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class PortalAdapter
    extends SiaRecyclerViewAdapterBase<SiaViewHolder>
{

    private final List<PortalAppModel> items;
    private IClickListener<PortalAppModel> clickListener;
    /**
     * Read at refresh for sorting and at bind time for display. Changing it after a refresh
     * changes how rows are drawn but not their order until the next refresh.
     */
    private boolean distanceMode;

    @RootContext
    protected Context context;

    /**
     * Instantiates a new portal adapter.
     */
    public PortalAdapter() {
        items = new ArrayList<>();
    }

    public void setDistanceMode(boolean distanceMode) {
        this.distanceMode = distanceMode;
    }

    /**
     * A null list leaves the adapter empty.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshItems(List<PortalAppModel> apps) {
        items.clear();

        if (apps != null) {
            if (distanceMode) {
                // Sorts the caller's list in place before copying it, so the caller sees the new
                // order too.
                sortByDistance(apps);
            }

            items.addAll(apps);
        }

        notifyDataSetChanged();
    }

    private void sortByDistance(List<PortalAppModel> apps) {
        Collections.sort(apps,
            (lhs, rhs) -> {
                // Apps without a distance go after those with one and are in name order among
                // themselves, so they do not make the comparison throw.
                if (lhs.getDistance() == null || rhs.getDistance() == null) {
                    if (lhs.getDistance() != null) {
                        return -1;
                    }
                    if (rhs.getDistance() != null) {
                        return 1;
                    }
                    // Ties between apps without a distance fall back to the natural order of their
                    // names.
                    return lhs.getName().compareTo(rhs.getName());
                }

                // When both distances are present, apps follow the ascending natural order of
                // their distance.
                return lhs.getDistance().compareTo(rhs.getDistance());
            });
    }

    /**
     * Sets the click listener.
     *
     * @param listener the new click listener
     */
    public void setClickListener(IClickListener<PortalAppModel> listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflates with the injected context rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.portal_app_item, parent, false);
        return new PortalAppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final SiaViewHolder viewHolder, int pos) {
        // Item animation is switched off for every row before binding.
        viewHolder.setDisableAnimation(true);

        // Holders of other types are left unbound.
        if (viewHolder instanceof PortalAppViewHolder) {
            PortalAppModel wrapper = items.get(pos);
            ((PortalAppViewHolder)viewHolder).bind(wrapper, distanceMode, clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
