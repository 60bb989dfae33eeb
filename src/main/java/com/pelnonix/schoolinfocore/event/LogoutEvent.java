package com.pelnonix.schoolinfocore.event;

/**
 * The user asked to log out.
 */
public class LogoutEvent {
}
