package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Images of an organization's app, as file resource ids.
 */
public class AppImages {
    private String logo;
    private String background;
    private String newsfeedHeader;

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public String getNewsfeedHeader() {
        return newsfeedHeader;
    }
}
