package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;

/**
 * The district setup model was loaded or changed; it replaces the one the screens hold.
 */
public class DistrictSetupModelChangedEvent {
    private final DistrictSetupModel districtSetupModel;

    public DistrictSetupModelChangedEvent(DistrictSetupModel districtSetupModel) {
        this.districtSetupModel = districtSetupModel;
    }

    public DistrictSetupModel getDistrictSetupModel() {
        return districtSetupModel;
    }
}
