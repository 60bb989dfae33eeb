package com.pelnonix.schoolinfocore.event;

/**
 * A content list is empty; the message says why.
 */
public class NoContentEvent {
    private final String message;

    public NoContentEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
