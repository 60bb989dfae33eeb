package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body that switches alerts of this device on or off, for the whole organization or, with a
 * category id, for one category.
 */
public class Subscription {
    private boolean subscribe;
    private String deviceId;
    private String oldDeviceId;
    private Integer categoryId;

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOldDeviceId(String oldDeviceId) {
        this.oldDeviceId = oldDeviceId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
}
