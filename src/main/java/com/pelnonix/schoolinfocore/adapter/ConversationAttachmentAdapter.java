/*
 * Shows a conversation's attachments in a RecyclerView, newest first, and switches to an empty
 * view when there are none. refreshItems sorts the input and then either fills an empty adapter
 * with a full redraw or diffs it against the current list through
 * ConversationAttachmentDiffUtilCallback. Every path ends with the ready callback. The single
 * attachments list is final and is refilled in place rather than replaced.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.ConversationAttachmentDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationAttachmentModel;
import com.pelnonix.schoolinfocore.viewholder.ConversationAttachmentViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class ConversationAttachmentAdapter extends SiaRecyclerViewAdapterBase<ConversationAttachmentViewHolder> {

    /**
     * Backs item count and binding; only the refresh and empty paths change its contents.
     */
    private final List<ConversationAttachmentModel> attachments;
    private IClickListener<ConversationAttachmentModel> clickListener;

    public ConversationAttachmentAdapter() {
        this.attachments = new ArrayList<>();
    }

    public void setClickListener(IClickListener<ConversationAttachmentModel> clickListener) {
        this.clickListener = clickListener;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshItems(List<ConversationAttachmentModel> items) {
        if (items == null || items.size() == 0) {
            showEmptyView();
        } else if (items.size() > 0) {
            showList();
            // Sorts the caller's list in place by createdAt, newest first.
            sortItems(items);

            if (attachments.size() == 0) {
                itemsAddedToEmptyList(items);
            } else {
                // The diff runs while attachments still holds the old rows, and refreshUI swaps
                // the new ones in afterwards.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ConversationAttachmentDiffUtilCallback(this.attachments, items));
                refreshUI(items, diffResult);
            }
        }
    }

    private void refreshUI(List<ConversationAttachmentModel> items, DiffUtil.DiffResult diffResult) {

        // Contents are replaced before dispatching so the RecyclerView reads the new rows as it
        // applies the changes.
        attachments.clear();
        attachments.addAll(items);
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }

        diffResult.dispatchUpdatesTo(this);
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showEmptyView() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        // Emptying the list before notifying makes getItemCount 0 for the redraw.
        attachments.clear();
        notifyDataSetChanged();

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void itemsAddedToEmptyList(List<ConversationAttachmentModel> items) {
        attachments.clear();
        attachments.addAll(items);
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }

        notifyDataSetChanged();
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onAdapterReady() {
        if (onAdapterReadyCallback != null) {
            onAdapterReadyCallback.run();
        }
    }

    @NonNull
    @Override
    public ConversationAttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, as this class has no injected one.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_attachment, parent, false);
        return new ConversationAttachmentViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationAttachmentViewHolder holder, int position) {
        holder.bind(attachments.get(position), clickListener);
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    private void sortItems(List<ConversationAttachmentModel> items) {
        // Arguments are swapped for descending order, so a later createdAt sorts first; each item
        // needs a non-null createdAt.
        Collections.sort(items, (item1, item2) -> item2.getCreatedAt().compareTo(item1.getCreatedAt()));
    }
}
