package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;

/**
 * A chat message that could not be sent was tapped, to retry or delete it.
 */
public class FailedMessageClickedEvent {
    private final ConversationMessageModel model;

    public FailedMessageClickedEvent(ConversationMessageModel model) {
        this.model = model;
    }

    public ConversationMessageModel getModel() {
        return model;
    }
}
