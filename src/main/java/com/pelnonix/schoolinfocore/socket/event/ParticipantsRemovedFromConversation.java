package com.pelnonix.schoolinfocore.socket.event;

import java.util.List;
import java.util.UUID;

/**
 * Participants were removed from a conversation; the ids are the removed users.
 * Socket payload: the field names are the JSON names of the frame's "data".
 */
public class ParticipantsRemovedFromConversation {
    private UUID conversationId;
    private List<Integer> userIds;

    public UUID getConversationId() {
        return conversationId;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }
}
