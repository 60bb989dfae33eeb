package com.pelnonix.schoolinfocore.model.dto.conversation.command;

import java.util.List;

/**
 * Request body that starts a conversation with the given users.
 */
public class CreateConversationCommand {
    private int orgId;
    private List<Integer> participantIds;
    private String title;

    public CreateConversationCommand(int orgId, List<Integer> participantIds, String title) {
        this.orgId = orgId;
        this.participantIds = participantIds;
        this.title = title;
    }
}
