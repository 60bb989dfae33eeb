package com.pelnonix.schoolinfocore.socket.event;

import java.util.UUID;

/**
 * A participant stopped typing in a conversation. The app emits it, and the server
 * passes it on to the conversation's subscribers.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class UserStoppedTyping {
    private final UUID conversationId;
    private final int userId;

    public UserStoppedTyping(UUID conversationId, int userId) {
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
