package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that signs in with Clever: the code Clever returned and the redirect URI it was sent
 * to.
 */
public class CleverLoginParams {
    private int orgId;
    private int siteId;
    private String code;
    private String redirectUri;
    private String deviceId;

    public CleverLoginParams(int orgId, int siteId, String code, String redirectUri, String deviceId) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.code = code;
        this.redirectUri = redirectUri;
        this.deviceId = deviceId;
    }
}
