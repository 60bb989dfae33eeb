package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The primary organization of a district.
 */
public class OrganizationIdModel {
    private int organizationId;

    public int getOrganizationId() {
        return organizationId;
    }
}
