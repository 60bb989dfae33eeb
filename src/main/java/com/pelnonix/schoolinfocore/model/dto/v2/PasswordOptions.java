package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * App password of an organization: whether the app is locked, and where a forgotten password can be
 * requested.
 */
public class PasswordOptions {
    private boolean passwordProtected;
    private String passwordRecoveryEmail;

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public String getPasswordRecoveryEmail() {
        return passwordRecoveryEmail;
    }
}
