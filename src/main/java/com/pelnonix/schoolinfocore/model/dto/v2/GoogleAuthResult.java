package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Answer to a Google account check. When shouldSelectRole is set the user must pick a role before
 * signing in; otherwise roleId, if set, is the role to sign in with.
 */
public class GoogleAuthResult {
    private boolean shouldSelectRole;
    private Integer roleId;

    public boolean isShouldSelectRole() {
        return shouldSelectRole;
    }

    public Integer getRoleId() {
        return roleId;
    }
}
