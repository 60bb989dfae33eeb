/*
 * Decides whether a sponsor row must be rebound between two list snapshots. The parent's check
 * runs first, and only after it passes are both entries cast to SponsorDataNode and their URLs
 * compared.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;

import java.util.List;
import java.util.Objects;

/**
 * Sponsor cells also depend on the sponsor's link, so a changed link rebinds the row.
 */
public class SpoinsorDiffUtilCallback extends DataNodeDiffUtilCallback {

    public SpoinsorDiffUtilCallback(List<SponsorDataNode> oldList, List<SponsorDataNode> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A change found by the parent returns false before any sponsor field is read.
        if (!super.areContentsTheSame(oldItemPosition, newItemPosition)) {
            return false;
        }

        // Safe casts, since the constructor accepts only SponsorDataNode lists.
        SponsorDataNode oldItem = (SponsorDataNode) oldList.get(oldItemPosition);
        SponsorDataNode newItem = (SponsorDataNode) newList.get(newItemPosition);

        // Both null means unchanged; exactly one null means changed.
        if (oldItem == null || newItem == null) {
            return oldItem == newItem;
        }

        // Two null URLs compare equal here.
        return Objects.equals(oldItem.getUrl(), newItem.getUrl());
    }
}
