package com.pelnonix.schoolinfocore.socket.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;

import java.util.UUID;

/**
 * Participants were added to a conversation; the model is the conversation with its whole new
 * participant list.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class ParticipantsAddedToConversation {
    private UUID conversationId;
    private ConversationModel model;

    public UUID getConversationId() {
        return conversationId;
    }

    public ConversationModel getModel() {
        return model;
    }
}
