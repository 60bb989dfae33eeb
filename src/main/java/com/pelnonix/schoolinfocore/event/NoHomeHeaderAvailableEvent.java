package com.pelnonix.schoolinfocore.event;

/**
 * The home newsfeed header has no slides to show.
 */
public class NoHomeHeaderAvailableEvent {
}
