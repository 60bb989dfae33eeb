package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;

import java.util.Comparator;

/**
 * Orders district sites and site groups by sort rank, then by the name shown: the class name for a
 * group, the site name otherwise.
 */
public class DistrictOrganizationModelComparator implements Comparator<DistrictOrganizationModel> {
    @Override
    public int compare(DistrictOrganizationModel lhs, DistrictOrganizationModel rhs) {
        int rank = Integer.compare(lhs.getSortRank(), rhs.getSortRank());
        if (rank != 0) {
            return rank;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(displayName(lhs), displayName(rhs));
    }

    private static String displayName(DistrictOrganizationModel model) {
        String name = model.isGroup() ? model.getClassName() : model.getName();
        return name == null ? "" : name;
    }
}
