package com.pelnonix.schoolinfocore.event;

/**
 * A login attempt failed; the message is shown to the user.
 */
public class LoginErrorEvent {
    private final String message;

    public LoginErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
