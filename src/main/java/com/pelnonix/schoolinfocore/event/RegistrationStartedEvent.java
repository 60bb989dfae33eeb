package com.pelnonix.schoolinfocore.event;

/**
 * The register button was pressed on the login screen.
 */
public class RegistrationStartedEvent {
}
