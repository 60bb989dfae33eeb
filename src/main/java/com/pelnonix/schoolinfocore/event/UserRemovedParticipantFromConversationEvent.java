/*
 * Carries the participant whose remove button was tapped to whichever subscriber removes it from
 * the conversation.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;

/**
 * The remove button of a participant was tapped.
 */
public class UserRemovedParticipantFromConversationEvent {
    /**
     * The participant is fixed at construction, so a later change of selection cannot alter it.
     */
    private final ConversationParticipantModel participant;

    public UserRemovedParticipantFromConversationEvent(ConversationParticipantModel participant) {
        this.participant = participant;
    }

    public ConversationParticipantModel getParticipant() {
        return participant;
    }
}
