package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body. Closes a conversation, so no more messages can be sent.
 */
public class CloseConversationCommand {
    private UUID conversationId;

    public CloseConversationCommand(UUID conversationId) {
        this.conversationId = conversationId;
    }
}
