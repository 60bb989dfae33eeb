/*
 * Holds a signed-in user's profile: identity, app profile, connected organizations and the system
 * functions the user may use. It has only getters. The two query methods answer permission and
 * membership questions, and both treat a null list as granting nothing.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

public class UserProfileModel {
    private Integer userId;
    private String userName;
    private AppUserProfileModel appProfile;
    private List<ConnectedOrganizationModel> connectedOrganizations;
    private boolean disablePasswordChange;
    private List<SystemFunction> enabledSystemFunctions;

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public AppUserProfileModel getAppProfile() {
        return appProfile;
    }

    public List<ConnectedOrganizationModel> getConnectedOrganizations() {
        return connectedOrganizations;
    }

    public boolean isDisablePasswordChange() {
        return disablePasswordChange;
    }

    public List<SystemFunction> getEnabledSystemFunctions() {
        return enabledSystemFunctions;
    }

    /**
     * Returns false when the function list is null. Otherwise contains() compares entries using
     * equals().
     */
    public boolean hasRight(SystemFunction systemFunction) {
        return enabledSystemFunctions != null && enabledSystemFunctions.contains(systemFunction);
    }

    /**
     * Checks each connected organization in order and returns true at the first one whose
     * getOrgId() equals the given id. Returns false for a null or empty list.
     */
    public boolean isConnectedToOrganization(int organizationId) {
        if (connectedOrganizations == null) return false;
        for (ConnectedOrganizationModel connectedOrganization : connectedOrganizations) {
            if (connectedOrganization.getOrgId() == organizationId)
                return true;
        }
        return false;
    }
}
