package com.pelnonix.schoolinfocore.event;

/**
 * The main alerts switch was turned on or off.
 */
public class MyAlertsStateChangedEvent {
    private final boolean enabled;

    public MyAlertsStateChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
