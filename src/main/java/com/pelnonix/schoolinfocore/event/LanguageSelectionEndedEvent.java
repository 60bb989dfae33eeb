package com.pelnonix.schoolinfocore.event;

/**
 * The language screen has been left; the back button works again.
 */
public class LanguageSelectionEndedEvent {
}
