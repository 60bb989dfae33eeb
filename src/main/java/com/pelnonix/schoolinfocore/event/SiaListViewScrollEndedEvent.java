package com.pelnonix.schoolinfocore.event;

/**
 * A SiaListView stopped scrolling.
 */
public class SiaListViewScrollEndedEvent {
}
