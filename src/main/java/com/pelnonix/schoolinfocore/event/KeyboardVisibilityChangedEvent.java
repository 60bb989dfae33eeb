package com.pelnonix.schoolinfocore.event;

/**
 * The soft keyboard was shown or hidden.
 */
public class KeyboardVisibilityChangedEvent {
    private final boolean visible;

    public KeyboardVisibilityChangedEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
