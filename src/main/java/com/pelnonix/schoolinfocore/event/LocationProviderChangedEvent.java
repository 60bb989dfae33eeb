package com.pelnonix.schoolinfocore.event;

/**
 * The device location provider was turned on or off. Posted sticky, so a new subscriber sees the
 * current state.
 */
public class LocationProviderChangedEvent {
    private final boolean enabled;

    public LocationProviderChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
