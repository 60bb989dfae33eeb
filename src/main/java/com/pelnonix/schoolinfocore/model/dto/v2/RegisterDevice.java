package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that ties this device to the signed-in user, for alerts. A multi-site app sends its
 * site id and no org id; any other app sends the org id and no site id.
 */
public class RegisterDevice {
    private String userName;
    private Integer orgId;
    private Integer siteId;
    private String deviceId;

    public RegisterDevice(String userName, Integer orgId, Integer siteId, String deviceId) {
        this.userName = userName;
        this.orgId = orgId;
        this.siteId = siteId;
        this.deviceId = deviceId;
    }
}
