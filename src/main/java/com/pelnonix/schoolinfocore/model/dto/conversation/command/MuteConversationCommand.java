package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.UUID;

/**
 * Request body. Stops alerts of a conversation for the signed-in user.
 */
public class MuteConversationCommand {
    private UUID conversationId;

    public MuteConversationCommand(UUID conversationId) {
        this.conversationId = conversationId;
    }
}
