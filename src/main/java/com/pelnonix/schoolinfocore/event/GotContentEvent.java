package com.pelnonix.schoolinfocore.event;

/**
 * A content list has items to show, so its empty message is hidden.
 */
public class GotContentEvent {
}
