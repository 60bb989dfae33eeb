package com.pelnonix.schoolinfocore.event;

/**
 * Posted sticky after the launcher icon was switched; the home screen shows the change once and
 * removes it.
 */
public class AppIconChangedEvent {
}
