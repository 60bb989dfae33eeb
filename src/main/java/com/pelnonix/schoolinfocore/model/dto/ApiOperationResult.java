package com.pelnonix.schoolinfocore.model.dto;

/**
 * Outcome of a server operation: whether it succeeded and, when it did not, a message for the user.
 */
public class ApiOperationResult {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
