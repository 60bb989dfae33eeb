package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * How a district app is set up: the district with its organizations, the organization picked by
 * default (null for the first one), and the setup switches.
 */
public class DistrictSetupModel {
    private PortalAppModel districtModel;
    private Integer primaryOrgId;
    private boolean enableQuickSetup;
    private boolean enableLocationBasedSearch;
    private boolean forcePrimarySiteSelection;

    public PortalAppModel getDistrictModel() {
        return districtModel;
    }

    public void setDistrictModel(PortalAppModel districtModel) {
        this.districtModel = districtModel;
    }

    public Integer getPrimaryOrgId() {
        return primaryOrgId;
    }

    public boolean isEnableQuickSetup() {
        return enableQuickSetup;
    }

    public boolean isEnableLocationBasedSearch() {
        return enableLocationBasedSearch;
    }

    public boolean isForcePrimarySiteSelection() {
        return forcePrimarySiteSelection;
    }
}
