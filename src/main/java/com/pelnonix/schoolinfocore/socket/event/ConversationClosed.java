package com.pelnonix.schoolinfocore.socket.event;

import java.util.UUID;

/**
 * A conversation was closed; pushed by the server to its subscribers.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class ConversationClosed {
    private UUID conversationId;

    public UUID getConversationId() {
        return conversationId;
    }
}
