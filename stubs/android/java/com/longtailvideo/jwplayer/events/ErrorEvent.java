/* Stand-in for the JW Player SDK's error event (see JWPlayerView). */
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {
    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
