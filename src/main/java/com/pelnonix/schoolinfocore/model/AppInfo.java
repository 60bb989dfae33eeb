package com.pelnonix.schoolinfocore.model;

/**
 * Store listing of the app as published for an organization: the current Android version name and
 * the link to its store page.
 */
public class AppInfo {
    private String androidVersionName;
    private String androidLink;

    public String getAndroidVersionName() {
        return androidVersionName;
    }

    public String getAndroidLink() {
        return androidLink;
    }
}
