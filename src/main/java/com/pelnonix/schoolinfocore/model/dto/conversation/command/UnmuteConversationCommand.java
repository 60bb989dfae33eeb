package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body. Turns alerts of a conversation back on for the signed-in user.
 */
public class UnmuteConversationCommand {
    private UUID conversationId;

    public UnmuteConversationCommand(UUID conversationId) {
        this.conversationId = conversationId;
    }
}
