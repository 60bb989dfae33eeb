package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body. Marks a conversation as attended by its owner.
 */
public class AttendConversationCommand {
    private UUID conversationId;

    public AttendConversationCommand(UUID conversationId) {
        this.conversationId = conversationId;
    }
}
