package com.pelnonix.schoolinfocore.model.local;

/**
 * A row of the district setup list: a class header or an organization.
 */
public interface DistrictSetupListItem {
    /**
     * The adapter's view type for this row.
     */
    int getViewType();
}
