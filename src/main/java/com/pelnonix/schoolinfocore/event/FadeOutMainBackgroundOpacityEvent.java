package com.pelnonix.schoolinfocore.event;

/**
 * Asks the main activity to fade its background out behind a details screen.
 */
public class FadeOutMainBackgroundOpacityEvent {
}
