package com.pelnonix.schoolinfocore.event;

/**
 * The app password dialog was closed and the start sequence may go on.
 */
public class PasswordDialogClosedEvent {
}
