package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that changes the signed-in user's password.
 */
public class ChangePassword {
    private String oldPassword;
    private String newPassword;

    public ChangePassword(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
