package com.pelnonix.schoolinfocore.event;

/**
 * The navigation drawer was opened.
 */
public class NavigationDrawerOpenedEvent {
}
