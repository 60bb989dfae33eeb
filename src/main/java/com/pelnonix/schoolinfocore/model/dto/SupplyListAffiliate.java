package com.pelnonix.schoolinfocore.model.dto;

import java.io.Serializable;

/**
 * A retailer that sells a supply list, with the link that orders it.
 */
public class SupplyListAffiliate implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
