package com.pelnonix.schoolinfocore.model.dto;

/**
 * A retailer that sells a supply list, with the link that orders it.
 */
public class SupplyListAffiliate {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
