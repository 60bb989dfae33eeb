/*
 * Maps the API base URL in use to a tenant name by checking it for a series of host substrings in
 * a fixed order. The first match wins, so a broad pattern placed above a narrower one that
 * contains it would take over that URL. URLs that match nothing resolve to TEST.
 */
package com.pelnonix.schoolinfocore.configuration;

import com.pelnonix.schoolinfocore.network.ApiClient;

public class Tenant {
    public static final String ALIER = "alier";
    public static final String SCHOOLAPPEXPRESS = "schoolappexpress";
    public static final String SIACANADA = "siacanada";
    public static final String TEST = "test";
    public static final String DEFAULT = "schoolinfoapp";
    public static final String APPSBYSIA = "appsbysia";
    public static final String BRIGHTARROW = "brightarrow";
    public static final String ESCHOOLVIEW = "eschoolview";
    public static final String CMS4SCHOOLS = "cms4schools";
    public static final String REACH = "reach";
    public static final String REACHCA = "reachca";
    public static final String SYNTAX = "syntax";

    /**
     * Reads ApiClient.CURRENT_BASE_URL on every call, so the answer follows whatever base URL is
     * set at that moment; the field must be non-null because contains is called on it.
     */
    public static String getCurrentTenantName() {
        // Only the admin host maps here; a staging URL for the same domain does not contain this
        // substring and falls through to the TEST branch further down.
        if (ApiClient.CURRENT_BASE_URL.contains("admin.tenant-one.example")) {
            return Tenant.DEFAULT;
        } else if (ApiClient.CURRENT_BASE_URL.contains("tenant-two.example")) {
            return Tenant.ALIER;
        } else if (ApiClient.CURRENT_BASE_URL.contains("admin.tenant-three.example")) {
            return Tenant.APPSBYSIA;
        } else if (ApiClient.CURRENT_BASE_URL.contains("portal.tenant-four.example")) {
            return Tenant.BRIGHTARROW;
        } else if (ApiClient.CURRENT_BASE_URL.contains("cms.tenant-five.example")) {
            return Tenant.CMS4SCHOOLS;
        } else if (ApiClient.CURRENT_BASE_URL.contains("tenant-six.example")) {
            return Tenant.ESCHOOLVIEW;
        } else if (ApiClient.CURRENT_BASE_URL.contains("build.apps.tenant-seven.example")) {
            return Tenant.REACH;
        } else if (ApiClient.CURRENT_BASE_URL.contains("build.apps-ca.tenant-seven.example")) {
            return Tenant.REACHCA;
        } else if (ApiClient.CURRENT_BASE_URL.contains("tenant-eight.example")) {
            return Tenant.SCHOOLAPPEXPRESS;
        } else if (ApiClient.CURRENT_BASE_URL.contains("tenant-nine.example")) {
            return Tenant.SIACANADA;
        } else if (ApiClient.CURRENT_BASE_URL.contains("app.tenant-ten.example")) {
            return Tenant.SYNTAX;
        } else if (ApiClient.CURRENT_BASE_URL.contains("staging.tenant-one.example")) {
            return Tenant.TEST;
        } else {
            return Tenant.TEST;
        }
    }
}
