package com.pelnonix.schoolinfocore.model.dto;

/**
 * Whether the signed-in user may use an organization.
 */
public class OrganizationAccessResult {
    private boolean hasAccess;

    public boolean isHasAccess() {
        return hasAccess;
    }
}
