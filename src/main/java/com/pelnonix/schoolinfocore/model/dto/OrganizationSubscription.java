package com.pelnonix.schoolinfocore.model.dto;

/**
 * Unread alert count of this device for one organization.
 */
public class OrganizationSubscription {
    private int organizationId;
    private int badgeCount;

    public int getOrganizationId() {
        return organizationId;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
