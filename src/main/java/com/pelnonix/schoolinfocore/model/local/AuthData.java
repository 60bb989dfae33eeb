package com.pelnonix.schoolinfocore.model.local;

/**
 * Tokens of the signed-in user, as the token endpoint returns them. The field names follow that
 * endpoint's OAuth names.
 */
public class AuthData {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
