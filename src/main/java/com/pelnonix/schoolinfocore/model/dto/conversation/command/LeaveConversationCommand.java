package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body. Removes the signed-in user from a conversation.
 */
public class LeaveConversationCommand {
    private UUID conversationId;

    public LeaveConversationCommand(UUID conversationId) {
        this.conversationId = conversationId;
    }
}
