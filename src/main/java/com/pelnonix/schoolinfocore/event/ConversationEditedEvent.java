package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;

/**
 * A conversation was changed (for example participants added); it carries the conversation as it is
 * now.
 */
public class ConversationEditedEvent {
    private final ConversationModel conversation;

    public ConversationEditedEvent(ConversationModel conversation) {
        this.conversation = conversation;
    }

    public ConversationModel getConversation() {
        return conversation;
    }
}
