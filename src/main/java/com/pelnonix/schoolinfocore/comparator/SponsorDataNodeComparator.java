package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;

import java.util.Comparator;

/**
 * Orders sponsors by the rank the organization gave them, then by name. It is declared for DataNode
 * because adapters sort through that type; the nodes must be sponsors.
 */
public class SponsorDataNodeComparator implements Comparator<DataNode> {
    private final DataNodeComparator nameComparator = new DataNodeComparator();

    @Override
    public int compare(DataNode lhs, DataNode rhs) {
        int rank = Integer.compare(((SponsorDataNode) lhs).getSortRank(), ((SponsorDataNode) rhs).getSortRank());
        return rank != 0 ? rank : nameComparator.compare(lhs, rhs);
    }
}
