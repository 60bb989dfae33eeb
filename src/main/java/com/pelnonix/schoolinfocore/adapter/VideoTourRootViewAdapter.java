/*
 * Shows video tour nodes as one button row each in a RecyclerView. loadItems replaces the list and
 * redraws every row. onCreateViewHolder inflates the same button layout for each row.
 * onBindViewHolder hands each holder its node and the current click listener. The listener is read
 * from the field at bind time, so rows bound before setClickListener get the listener that was set
 * at that moment.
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
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;
import com.pelnonix.schoolinfocore.viewholder.VideoTourRootItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * The top-level items of the video tour as a column of buttons on its start screen, in the order
 * the tour lists them.
 */
@EBean
public class VideoTourRootViewAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> {

    /**
     * Used to inflate the row layout.
     */
    @RootContext
    protected Context context;

    private List<VideoTourDataNode> items = new ArrayList<>();

    private IClickListener<VideoTourDataNode> clickListener;

    public void setClickListener(IClickListener<VideoTourDataNode> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the buttons; null leaves none.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadItems(List<VideoTourDataNode> items) {
        // The copy keeps later changes to the caller's list from reaching the adapter, so
        // getItemCount and binding only see a list that notifyDataSetChanged has announced.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but the view is not attached;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_tour_root_view, parent, false);
        return new VideoTourRootItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder above as this type, so the check passes for
        // each row.
        if (holder instanceof VideoTourRootItemViewHolder) {
            ((VideoTourRootItemViewHolder) holder).bind(items.get(position), clickListener);
        }
    }
}
