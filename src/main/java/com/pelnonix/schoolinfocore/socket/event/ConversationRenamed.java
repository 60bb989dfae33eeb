package com.pelnonix.schoolinfocore.socket.event;

import java.util.UUID;

/**
 * A conversation got a new title; pushed by the server to its subscribers.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class ConversationRenamed {
    private UUID conversationId;
    private String title;

    public UUID getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }
}
