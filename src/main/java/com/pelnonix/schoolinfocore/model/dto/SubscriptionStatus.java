package com.pelnonix.schoolinfocore.model.dto;

/**
 * Alert state of this device. needsNewDeviceId asks the app to register its device id again.
 */
public class SubscriptionStatus {
    private boolean subscribed;
    private boolean needsNewDeviceId;

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isNeedsNewDeviceId() {
        return needsNewDeviceId;
    }
}
