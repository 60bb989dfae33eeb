package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.Comparator;

/**
 * Orders nodes by their sort property, ignoring case. Nodes without one come first.
 */
public class DataNodeComparator implements Comparator<DataNode> {
    @Override
    public int compare(DataNode lhs, DataNode rhs) {
        String left = lhs.getSortProperty();
        String right = rhs.getSortProperty();
        return String.CASE_INSENSITIVE_ORDER.compare(left == null ? "" : left, right == null ? "" : right);
    }
}
