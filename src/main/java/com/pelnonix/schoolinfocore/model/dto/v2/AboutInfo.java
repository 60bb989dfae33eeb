package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Contact details of the app's publisher.
 */
public class AboutInfo {
    private String infoEmail;

    public String getInfoEmail() {
        return infoEmail;
    }
}
