/*
 * Holds the seven values of a Google account check; only the constructor sets them, and no method
 * reads them.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that checks a Google account against an organization before sign-in.
 */
public class GoogleAuthParams {
    private String deviceId;
    private int orgId;
    private int siteId;
    private String email;
    private String displayName;
    private String serverAuthCode;
    private String googleId;

    /**
     * Five arguments are Strings; deviceId comes first here but sixth in GoogleLoginParams, so a
     * swapped argument still compiles.
     */
    public GoogleAuthParams(String deviceId, int orgId, int siteId, String email, String displayName, String serverAuthCode, String googleId) {
        this.deviceId = deviceId;
        this.orgId = orgId;
        this.siteId = siteId;
        this.email = email;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
        this.googleId = googleId;
    }
}
