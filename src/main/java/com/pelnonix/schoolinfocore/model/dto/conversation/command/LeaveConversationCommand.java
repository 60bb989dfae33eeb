package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body that takes the signed-in user out of a conversation.
 */
public class LeaveConversationCommand {
    private UUID conversationId;
    private Integer userId;

    public LeaveConversationCommand(UUID conversationId, Integer userId) {
        this.conversationId = conversationId;
        this.userId = userId;
    }
}
