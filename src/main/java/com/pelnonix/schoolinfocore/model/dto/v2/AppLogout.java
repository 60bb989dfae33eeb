/*
 * Filled in field by field through setters and has no getters. An int field that is never set
 * stays 0, and a String field stays null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that signs this device's user out. deviceType 2 is Android.
 */
public class AppLogout {
    private int deviceType;
    private String deviceId;
    private String userName;
    /**
     * orgId and siteId have no range check, so any int is stored.
     */
    private int orgId;
    private int siteId;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
