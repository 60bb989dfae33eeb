package com.pelnonix.schoolinfocore.event;

/**
 * The chat socket connected or lost its connection. Posted by SocketService on each change.
 */
public class SocketServiceStateChangedEvent {
    private final boolean connected;

    public SocketServiceStateChangedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
