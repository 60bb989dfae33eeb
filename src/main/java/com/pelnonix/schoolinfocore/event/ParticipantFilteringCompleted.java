package com.pelnonix.schoolinfocore.event;

/**
 * The participant list has applied a new filter.
 */
public class ParticipantFilteringCompleted {
}
