package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that connects the signed-in user to an organization with the given role, or changes
 * the role.
 */
public class AppUserOrganizationConnection {
    private int orgId;
    private int roleId;

    public AppUserOrganizationConnection(int orgId, int roleId) {
        this.orgId = orgId;
        this.roleId = roleId;
    }
}
