package com.pelnonix.schoolinfocore.event;

/**
 * The device gained or lost its network connection.
 */
public class NetworkStateChangedEvent {
    private final boolean hasNetwork;

    public NetworkStateChangedEvent(boolean hasNetwork) {
        this.hasNetwork = hasNetwork;
    }

    public boolean isHasNetwork() {
        return hasNetwork;
    }
}
