package com.pelnonix.schoolinfocore.socket.event;

import java.util.UUID;

/**
 * A participant started typing in a conversation. The app emits it, and the server
 * passes it on to the conversation's subscribers.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class UserStartedTyping {
    private final UUID conversationId;
    private final int userId;

    public UserStartedTyping(UUID conversationId, int userId) {
        this.conversationId = conversationId;
        this.userId = userId;
    }

    public UUID getConversationId() {
        return conversationId;
    }

    public int getUserId() {
        return userId;
    }
}
