package com.pelnonix.schoolinfocore.event;

/**
 * A SiaListView started scrolling.
 */
public class SiaListViewScrollStartedEvent {
}
