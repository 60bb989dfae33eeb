package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;

/**
 * A new conversation was created; the conversation list reloads.
 */
public class ConversationCreatedEvent {
    private final ConversationModel conversation;

    public ConversationCreatedEvent(ConversationModel conversation) {
        this.conversation = conversation;
    }
}
