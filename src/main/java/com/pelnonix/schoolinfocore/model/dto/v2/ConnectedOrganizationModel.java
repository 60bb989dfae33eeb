package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An organization the signed-in user belongs to, with the user's role there.
 */
public class ConnectedOrganizationModel {
    private int orgId;
    private int roleId;
    private String roleName;
    private boolean forbidChangeRole;

    public int getOrgId() {
        return orgId;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isForbidChangeRole() {
        return forbidChangeRole;
    }
}
