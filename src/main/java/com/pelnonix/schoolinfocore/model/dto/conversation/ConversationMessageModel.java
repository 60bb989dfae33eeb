/*
 * Holds one conversation message as the server describes it, plus client-only state used when
 * showing it: a layout position, an image or file still uploading, and transient sent/delivered
 * flags. A message with a null id counts as local, not yet known to the server, and updateMessage
 * copies a server copy's fields onto it. The query methods decide from the body, the upload fields
 * and the attachment list whether there is anything to show, an image or a file, and where the
 * first image lives. equals and hashCode cover the server-side content fields only.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation;

import android.net.Uri;

import com.pelnonix.schoolinfocore.util.DateTimeUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class ConversationMessageModel {
    private UUID id;
    /**
     * Not copied by updateMessage and not part of equals, so it keeps its local value when a
     * server copy is merged in.
     */
    private UUID clientId;
    private String messageBody;
    private String createdAtStr;
    private DateTime createdAt;
    private boolean systemMessage;
    private int senderUserId;
    private ConversationParticipantModel participant;
    private List<AttachmentModel> attachments;
    private String status;
    private boolean cannotSend;
    /**
     * Marked transient so serializers that honor the modifier leave these two flags out.
     */
    private transient boolean sent;
    private transient boolean delivered;

    // for adapter
    private ConversationMessageLayoutType layoutType;
    /**
     * Both upload fields let a message count as showable or as having content before any
     * attachment exists.
     */
    private Uri uploadingImageUri;
    private UploadingFile uploadingFile;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getClientId() {
        return clientId;
    }

    public void setClientId(UUID clientId) {
        this.clientId = clientId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getCreatedAtStr() {
        return createdAtStr;
    }

    public void setCreatedAtStr(String createdAtStr) {
        this.createdAtStr = createdAtStr;
    }

    public int getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(int senderUserId) {
        this.senderUserId = senderUserId;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    public ConversationParticipantModel getParticipant() {
        return participant;
    }

    public void setParticipant(ConversationParticipantModel participant) {
        this.participant = participant;
    }

    public ConversationMessageLayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(ConversationMessageLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public Uri getUploadingImageUri() {
        return uploadingImageUri;
    }

    public void setUploadingImageUri(Uri uploadingImageUri) {
        this.uploadingImageUri = uploadingImageUri;
    }

    public UploadingFile getUploadingFile() {
        return uploadingFile;
    }

    public void setUploadingFile(UploadingFile uploadingFile) {
        this.uploadingFile = uploadingFile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCannotSend() {
        return cannotSend;
    }

    public void setCannotSend(boolean cannotSend) {
        this.cannotSend = cannotSend;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    /**
     * Copies server fields onto this message, so a local message with a null id gets its id and
     * stops being local. clientId, participant, systemMessage, layoutType and both upload fields
     * keep their current values. The attachment list reference is shared, not copied.
     */
    public void updateMessage(ConversationMessageModel otherMessage) {
        this.id = otherMessage.getId();
        this.messageBody = otherMessage.getMessageBody();
        this.createdAt = otherMessage.getCreatedAt();
        this.createdAtStr = otherMessage.getCreatedAtStr();
        this.senderUserId = otherMessage.getSenderUserId();
        this.attachments = otherMessage.getAttachments();
        this.status = otherMessage.getStatus();
        this.cannotSend = otherMessage.isCannotSend();
        this.sent = otherMessage.isSent();
        this.delivered = otherMessage.isDelivered();
    }

    public boolean isLocalMessage() {
        return id == null;
    }

    /**
     * Assumes createdAt holds a UTC time.
     */
    public DateTime getLocalCreatedAt() {
        return DateTimeUtils.convertUTCToLocal(createdAt);
    }

    /**
     * A message with a null body, no uploading image and a null or empty attachment list is not
     * shown. An uploading file alone does not count here.
     */
    public boolean canShow() {
        return messageBody != null || uploadingImageUri != null || (attachments != null && attachments.size() > 0);
    }

    public boolean hasImage() {
        if (uploadingImageUri != null)
            return true;
        if (attachments != null)
            for (AttachmentModel attachment : attachments) {
                if (attachment.isImage())
                    return true;
            }
        return false;
    }

    /**
     * Any attachment that is not an image counts, so a message with one image and one document
     * returns true here and from hasImage.
     */
    public boolean hasFile() {
        if (uploadingFile != null)
            return true;
        if (attachments != null)
            for (AttachmentModel attachment : attachments) {
                if (!attachment.isImage())
                    return true;
            }
        return false;
    }

    /**
     * Looks only at attachments and returns the URL for the first image. A message whose only
     * image is still uploading gets true from hasImage but null here.
     */
    public String getImageUrl() {
        if (attachments == null)
            return null;
        for (AttachmentModel attachment : attachments) {
            if (attachment.isImage())
                return UrlUtils.getFileResourceUrl(attachment.getId());
        }
        return null;
    }

    /**
     * Leaves out clientId, status, cannotSend, sent, delivered, layoutType and the upload fields.
     * Two local messages with null ids are equal if all the remaining fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationMessageModel that = (ConversationMessageModel) o;

        if (senderUserId != that.senderUserId) return false;
        if (systemMessage != that.systemMessage) return false;
        // local messages have no id yet
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (messageBody != null ? !messageBody.equals(that.messageBody) : that.messageBody != null)
            return false;
        if (createdAtStr != null ? !createdAtStr.equals(that.createdAtStr) : that.createdAtStr != null)
            return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
            return false;
        if (participant != null ? !participant.equals(that.participant) : that.participant != null)
            return false;
        return attachments != null ? attachments.equals(that.attachments) : that.attachments == null;
    }

    /**
     * Hashes the same fields equals compares, so equal messages give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (messageBody != null ? messageBody.hashCode() : 0);
        result = 31 * result + (createdAtStr != null ? createdAtStr.hashCode() : 0);
        result = 31 * result + senderUserId;
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (systemMessage ? 1 : 0);
        result = 31 * result + (participant != null ? participant.hashCode() : 0);
        result = 31 * result + (attachments != null ? attachments.hashCode() : 0);
        return result;
    }
}
