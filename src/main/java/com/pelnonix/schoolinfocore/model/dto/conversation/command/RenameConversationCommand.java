package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body that gives a conversation a new title.
 */
public class RenameConversationCommand {
    private UUID conversationId;
    private String title;

    public RenameConversationCommand(UUID conversationId, String title) {
        this.conversationId = conversationId;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
