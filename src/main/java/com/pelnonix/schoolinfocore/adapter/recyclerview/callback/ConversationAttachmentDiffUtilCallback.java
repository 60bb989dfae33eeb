/*
 * Gives DiffUtil its rules for turning one attachment list into another. Sizes come straight from
 * both lists, identity uses the id of the nested attachment, and the contents check compares three
 * shown fields. Both lists are kept by reference and read by position, so they must not change
 * while the diff runs.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import androidx.recyclerview.widget.DiffUtil;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationAttachmentModel;

import java.util.List;
import java.util.Objects;

/**
 * Attachments are the same item when the files they hold have the same id. Their rows are rebound
 * when the file name, sender or creation time differ.
 */
public class ConversationAttachmentDiffUtilCallback extends DiffUtil.Callback {

    /**
     * Neither list may be null or hold null entries, because sizes and getters are called on them
     * without checks.
     */
    private final List<ConversationAttachmentModel> oldList;
    private final List<ConversationAttachmentModel> newList;

    public ConversationAttachmentDiffUtilCallback(List<ConversationAttachmentModel> oldList, List<ConversationAttachmentModel> newList) {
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
        ConversationAttachmentModel oldItem = oldList.get(oldItemPosition);
        ConversationAttachmentModel newItem = newList.get(newItemPosition);

        // Example: an old row and a new row whose attachments both have id 7 are treated as one
        // row, moved or updated, even at different positions; Objects.equals also lets two null
        // ids match.
        return Objects.equals(oldItem.getAttachment().getId(), newItem.getAttachment().getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ConversationAttachmentModel oldItem = oldList.get(oldItemPosition);
        ConversationAttachmentModel newItem = newList.get(newItemPosition);

        return Objects.equals(oldItem.getAttachment().getName(), newItem.getAttachment().getName())
                && Objects.equals(oldItem.getSender(), newItem.getSender())
                && Objects.equals(oldItem.getLocalCreatedAt(), newItem.getLocalCreatedAt());
    }
}
