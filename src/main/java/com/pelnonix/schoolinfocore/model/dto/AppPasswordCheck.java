package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body that checks an app password against the organization's.
 */
public class AppPasswordCheck {
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
