/*
 * Sorts PortalAppModel entries by ascending sort rank, with case-insensitive name order breaking
 * ties within a rank.
 */
package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.Comparator;

/**
 * Orders organizations by sort rank, then by name ignoring case.
 */
public class PortalAppModelComparator implements Comparator<PortalAppModel> {
    @Override
    public int compare(PortalAppModel lhs, PortalAppModel rhs) {
        int rank = Integer.compare(lhs.getSortRank(), rhs.getSortRank());
        if (rank != 0) {
            return rank;
        }
        // A null name becomes the empty string. It then sorts before every named entry of the same
        // rank instead of throwing.
        String left = lhs.getName() == null ? "" : lhs.getName();
        String right = rhs.getName() == null ? "" : rhs.getName();
        return String.CASE_INSENSITIVE_ORDER.compare(left, right);
    }
}
