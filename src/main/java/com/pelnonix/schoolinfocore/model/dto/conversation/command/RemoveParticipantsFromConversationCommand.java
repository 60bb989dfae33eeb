/*
 * Carries a conversation id and the ids of users to remove. Both are set once in the constructor,
 * and there are no getters.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.List;
import java.util.UUID;

/**
 * Request body that removes users from a conversation.
 */
public class RemoveParticipantsFromConversationCommand {
    private UUID conversationId;
    /**
     * The caller's list reference is kept as is, not copied, so changes made to it after
     * construction are seen here.
     */
    private List<Integer> userIds;

    public RemoveParticipantsFromConversationCommand(UUID conversationId, List<Integer> userIds) {
        this.conversationId = conversationId;
        this.userIds = userIds;
    }
}
