package com.pelnonix.schoolinfocore.socket;

/**
 * Callback for one socket payload type, registered with SocketService.on. The type argument names
 * the payload class (one of socket/event/*), so it must be given as a concrete class, as in
 * {@code new SocketEventHandler<ConversationRenamed>() { ... }}. It is called on the main thread.
 */
public interface SocketEventHandler<T> {
    void onSocketEvent(T event);
}
