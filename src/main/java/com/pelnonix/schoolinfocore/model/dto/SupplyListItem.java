package com.pelnonix.schoolinfocore.model.dto;

/**
 * One item of a supply list. imageUrl is a file resource id.
 */
public class SupplyListItem {
    private int id;
    private String name;
    private String description;
    private int quantity;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
