package com.pelnonix.schoolinfocore.socket.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;

import java.util.UUID;

/**
 * A message was posted to a conversation; pushed by the server to its subscribers, the sender
 * included.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class MessageCreatedInConversation {
    private UUID conversationId;
    private ConversationMessageModel message;

    public UUID getConversationId() {
        return conversationId;
    }

    public ConversationMessageModel getMessage() {
        return message;
    }
}
