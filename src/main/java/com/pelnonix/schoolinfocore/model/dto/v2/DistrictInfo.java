package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The district an organization belongs to. requireOrganizationLevelAuth makes users sign in to each
 * organization rather than to the district.
 */
public class DistrictInfo {
    private String name;
    private boolean requireOrganizationLevelAuth;

    public String getName() {
        return name;
    }

    public boolean isRequireOrganizationLevelAuth() {
        return requireOrganizationLevelAuth;
    }
}
