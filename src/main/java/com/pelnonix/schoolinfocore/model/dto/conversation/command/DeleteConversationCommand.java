/*
 * Holds only the id of the conversation to delete, set once by the constructor, with no getter.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body. Deletes a conversation.
 */
public class DeleteConversationCommand {
    private UUID conversationId;

    public DeleteConversationCommand(UUID conversationId) {
        this.conversationId = conversationId;
    }
}
