/*
 * Attachment of a conversation with its sender and creation time; getLocalCreatedAt converts the
 * stored createdAt from UTC to local time.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation;

import com.pelnonix.schoolinfocore.util.DateTimeUtils;

import org.joda.time.DateTime;

/**
 * An attachment of a conversation with who sent it and when.
 */
public class ConversationAttachmentModel {
    private AttachmentModel attachment;
    private ConversationParticipantModel sender;
    private DateTime createdAt;

    public AttachmentModel getAttachment() {
        return attachment;
    }

    public ConversationParticipantModel getSender() {
        return sender;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getLocalCreatedAt() {
        // createdAt is treated as UTC here, while getCreatedAt returns it unchanged.
        return DateTimeUtils.convertUTCToLocal(createdAt);
    }
}
