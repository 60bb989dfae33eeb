package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.LoginError;

/**
 * What LoginService.login ends with: the stored tokens, the token endpoint's error, or a plain
 * error message. Exactly one of the three is set.
 */
public class LoginResult {
    private AuthData authData;
    private LoginError loginError;
    private String errorMessage;

    public LoginResult(AuthData authData) {
        this.authData = authData;
    }

    public LoginResult(LoginError loginError) {
        this.loginError = loginError;
    }

    public LoginResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * True only when tokens were received.
     */
    public boolean isSuccess() {
        return authData != null;
    }

    public AuthData getAuthData() {
        return authData;
    }

    public LoginError getLoginError() {
        return loginError;
    }

    /**
     * The plain message, or else the endpoint's error description, or its error code; null on
     * success.
     */
    public String getErrorMessage() {
        if (errorMessage != null) {
            return errorMessage;
        }
        if (loginError != null) {
            return loginError.getError_description() != null ? loginError.getError_description() : loginError.getError();
        }
        return null;
    }
}
