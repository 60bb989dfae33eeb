package com.pelnonix.schoolinfocore.event;

/**
 * Asks the main activity to fade its background back in.
 */
public class FadeInMainBackgroundOpacityEvent {
}
