/*
 * Supplies the header row of one organization class in the district setup list, and reports the
 * adapter's header view type so the adapter can choose that row's layout.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;

/**
 * Header row with the name of an organization class.
 */
public class DistrictSetupGroupHeader implements DistrictSetupListItem {
    private String title;

    public DistrictSetupGroupHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return DistrictSetupAdapter.VIEW_TYPE_HEADER;
    }
}
