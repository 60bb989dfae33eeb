/*
 * Carries a conversation id and the ids of users to add. Both are set once in the constructor, and
 * there are no getters.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.List;
import java.util.UUID;

/**
 * Request body that adds users to a conversation.
 */
public class AddParticipantsToConversationCommand {
    private UUID conversationId;
    /**
     * The list reference is stored as passed, not copied, so later changes the caller makes to it
     * show in this request.
     */
    private List<Integer> userIds;

    public AddParticipantsToConversationCommand(UUID conversationId, List<Integer> userIds) {
        this.conversationId = conversationId;
        this.userIds = userIds;
    }
}
