package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Links outside the app; marketRedirectorLink sends each device to its own app store.
 */
public class ExternalLinks {
    private String marketRedirectorLink;

    public String getMarketRedirectorLink() {
        return marketRedirectorLink;
    }
}
