package com.pelnonix.schoolinfocore.model.local;

/**
 * Outcome of changing the user's role. changed is false when the role was already the one asked
 * for.
 */
public class RoleUpdateResult {
    private boolean success;
    private boolean changed;
    private String errorMessage;

    public RoleUpdateResult(boolean success, boolean changed, String errorMessage) {
        this.success = success;
        this.changed = changed;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isChanged() {
        return changed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
