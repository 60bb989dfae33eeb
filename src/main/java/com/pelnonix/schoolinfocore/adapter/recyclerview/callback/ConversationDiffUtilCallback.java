/*
 * Lets DiffUtil work out the smallest set of row changes for the conversation list. Rows are
 * matched on id, then the fields a row shows are compared. Both lists are kept by reference and
 * read during the diff, so they must stay unchanged until it finishes.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import androidx.recyclerview.widget.DiffUtil;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;

import java.util.List;
import java.util.Objects;

/**
 * Conversations are the same item when their ids match. Their rows are rebound when the title,
 * last message, read state or mute state differ.
 */
public class ConversationDiffUtilCallback extends DiffUtil.Callback {

    private final List<ConversationModel> oldList;
    private final List<ConversationModel> newList;

    public ConversationDiffUtilCallback(List<ConversationModel> oldList, List<ConversationModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ConversationModel oldItem = oldList.get(oldItemPosition);
        ConversationModel newItem = newList.get(newItemPosition);

        // The load-more footer is a null entry.
        if (oldItem == null || newItem == null) {
            // Two nulls match, so a footer present in both lists stays the same row, while a
            // footer against a conversation is never the same item.
            return oldItem == newItem;
        }

        return Objects.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ConversationModel oldItem = oldList.get(oldItemPosition);
        ConversationModel newItem = newList.get(newItemPosition);

        if (oldItem == null || newItem == null) {
            // Same rule as for identity, so an unchanged footer is not rebound.
            return oldItem == newItem;
        }

        // lastActivityAt is compared too, so a newer activity time rebinds the row even when the
        // last message is unchanged.
        return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                && Objects.equals(oldItem.getLastActivityAt(), newItem.getLastActivityAt())
                && Objects.equals(oldItem.getLastMessage(), newItem.getLastMessage())
                && oldItem.isAttended() == newItem.isAttended()
                && oldItem.isMuted() == newItem.isMuted();
    }
}
