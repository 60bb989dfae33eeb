package com.pelnonix.schoolinfocore.model.dto;

/**
 * A badge shown on a student ID card.
 */
public class StudentBadge {
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
