package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The app profile of the signed-in user. photo is a file resource id. forbidChanges locks the
 * profile; mustChangePassword asks for a new password after sign-in.
 */
public class AppUserProfileModel {
    private String firstName;
    private String lastName;
    private String photo;
    private boolean forbidChanges;
    private boolean mustChangePassword;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isForbidChanges() {
        return forbidChanges;
    }

    public boolean isMustChangePassword() {
        return mustChangePassword;
    }
}
