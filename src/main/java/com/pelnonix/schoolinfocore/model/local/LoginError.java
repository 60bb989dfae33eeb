package com.pelnonix.schoolinfocore.model.local;

/**
 * Error body of the token endpoint, with its OAuth field names.
 */
public class LoginError {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
