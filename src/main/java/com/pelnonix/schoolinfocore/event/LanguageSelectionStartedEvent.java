package com.pelnonix.schoolinfocore.event;

/**
 * The language screen is open; the back button is held until it ends.
 */
public class LanguageSelectionStartedEvent {
}
