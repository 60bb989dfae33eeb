package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;

/**
 * A participant row was checked or unchecked; the participant carries its new selected state.
 */
public class ConversationParticipantSelectionChanged {
    private final ConversationParticipantModel participant;

    public ConversationParticipantSelectionChanged(ConversationParticipantModel participant) {
        this.participant = participant;
    }

    public ConversationParticipantModel getParticipant() {
        return participant;
    }
}
