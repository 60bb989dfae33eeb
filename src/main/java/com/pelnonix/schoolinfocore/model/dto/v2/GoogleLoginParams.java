package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that signs in with a Google account. roleId is null when the server picks the role.
 */
public class GoogleLoginParams {
    private int orgId;
    private int siteId;
    private Integer roleId;
    private String email;
    private String displayName;
    private String deviceId;
    private String idToken;

    public GoogleLoginParams(int orgId, int siteId, Integer roleId, String email, String displayName, String deviceId, String idToken) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.roleId = roleId;
        this.email = email;
        this.displayName = displayName;
        this.deviceId = deviceId;
        this.idToken = idToken;
    }
}
