/*
 * Decides whether a news row must be rebound between two list snapshots. The parent's check runs
 * first. Only when it finds no change are both entries cast to NewsDataNode and compared on their
 * shown fields.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;

import java.util.List;
import java.util.Objects;

/**
 * News cells show the title, body, image, link and pin state, so a change to any of these rebinds
 * the row.
 */
public class NewsDiffUtilCallback extends DataNodeDiffUtilCallback {

    public NewsDiffUtilCallback(List<NewsDataNode> oldList, List<NewsDataNode> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Any change the parent reports ends the check. The news fields are compared only for rows
        // the base check finds unchanged.
        if (!super.areContentsTheSame(oldItemPosition, newItemPosition)) {
            return false;
        }

        // The casts hold because the constructor accepts only NewsDataNode lists, which it hands
        // to the parent's oldList and newList.
        NewsDataNode oldItem = (NewsDataNode) oldList.get(oldItemPosition);
        NewsDataNode newItem = (NewsDataNode) newList.get(newItemPosition);

        // Two null entries count as unchanged, while a null against a node counts as changed.
        if (oldItem == null || newItem == null) {
            return oldItem == newItem;
        }

        // Objects.equals treats two null values as equal, so a field missing on both sides doesn't
        // rebind.
        return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                && Objects.equals(oldItem.getBodyHtml(), newItem.getBodyHtml())
                && Objects.equals(oldItem.getNewsfeedImageUrl(), newItem.getNewsfeedImageUrl())
                && Objects.equals(oldItem.getLink(), newItem.getLink())
                && oldItem.isPinned() == newItem.isPinned();
    }
}
