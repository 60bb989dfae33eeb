/*
 * Wraps one organization as a district setup row. It keeps a reference to the model, not a copy,
 * so setting active or selected on the model shows through every holder of it.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

/**
 * Organization row that the user can switch on or off.
 */
public class DistrictSetupGroupItem implements DistrictSetupListItem {
    private PortalAppModel model;

    public DistrictSetupGroupItem(PortalAppModel model) {
        this.model = model;
    }

    public PortalAppModel getModel() {
        return model;
    }

    @Override
    public int getViewType() {
        return DistrictSetupAdapter.VIEW_TYPE_ITEM;
    }
}
