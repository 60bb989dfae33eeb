package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.List;
import java.util.UUID;

/**
 * Request body that sends a message. clientId is chosen by the app, so the message sent back can be
 * matched to the one shown while sending. fileIds are the uploaded files to attach, null for a text
 * message.
 */
public class CreateConversationMessageCommand {
    private UUID conversationId;
    private UUID clientId;
    private String messageBody;
    private List<UUID> fileIds;

    public CreateConversationMessageCommand(UUID conversationId, UUID clientId, String messageBody, List<UUID> fileIds) {
        this.conversationId = conversationId;
        this.clientId = clientId;
        this.messageBody = messageBody;
        this.fileIds = fileIds;
    }
}
