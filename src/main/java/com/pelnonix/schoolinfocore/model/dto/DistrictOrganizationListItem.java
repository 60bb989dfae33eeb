package com.pelnonix.schoolinfocore.model.dto;

/**
 * Organization of a district as listed by the district organization routes.
 */
public class DistrictOrganizationListItem {
    private int id;
    private String name;
    private String iconUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
