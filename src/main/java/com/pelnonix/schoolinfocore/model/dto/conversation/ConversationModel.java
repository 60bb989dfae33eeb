/*
 * Holds a conversation summary: its organization, titles, closed/attended/muted flags, last
 * activity time, last message, owner and participants. getParticipantById resolves a user id
 * against the owner first and then the participant list. getLocalLastActivityAt converts the
 * stored UTC time to local time. equals and hashCode use id, orgId, title, closed, muted,
 * lastActivityAt and lastMessage, so the other fields do not affect equality. Both read id without
 * a null check, so id must be set before either is called.
 */
package com.pelnonix.schoolinfocore.model.dto.conversation;

import com.pelnonix.schoolinfocore.util.DateTimeUtils;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class ConversationModel {
    private UUID id;
    private int orgId;
    private String title;
    /**
     * Not compared in equals or hashCode, as with attended, owner and participants.
     */
    private String fallbackTitle;
    private boolean closed;
    private boolean attended;
    private boolean muted;
    private DateTime lastActivityAt;
    private ConversationMessageModel lastMessage;
    private ConversationParticipantModel owner;
    private List<ConversationParticipantModel> participants;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFallbackTitle() {
        return fallbackTitle;
    }

    public void setFallbackTitle(String fallbackTitle) {
        this.fallbackTitle = fallbackTitle;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public DateTime getLastActivityAt() {
        return lastActivityAt;
    }

    public void setLastActivityAt(DateTime lastActivityAt) {
        this.lastActivityAt = lastActivityAt;
    }

    public ConversationMessageModel getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ConversationMessageModel lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ConversationParticipantModel getOwner() {
        return owner;
    }

    public void setOwner(ConversationParticipantModel owner) {
        this.owner = owner;
    }

    public List<ConversationParticipantModel> getParticipants() {
        return participants;
    }

    public void setParticipants(List<ConversationParticipantModel> participants) {
        this.participants = participants;
    }

    /**
     * The owner is checked first: if user 12 owns the conversation and is also in the list, the
     * owner object is returned. Returns null when there is no match, including when the list is
     * null.
     */
    public ConversationParticipantModel getParticipantById(int userId) {
        if (owner != null && owner.getUserId() == userId)
            return owner;
        if (participants == null)
            return null;
        for (ConversationParticipantModel participant : participants)
            if (participant.getUserId() == userId)
                return participant;
        return null;
    }

    /**
     * Assumes lastActivityAt holds a UTC time.
     */
    public DateTime getLocalLastActivityAt() {
        return DateTimeUtils.convertUTCToLocal(lastActivityAt);
    }

    /**
     * Uses lastMessage's own equals, which includes that message's id, body, dates and
     * attachments.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationModel that = (ConversationModel) o;

        if (orgId != that.orgId) return false;
        if (closed != that.closed) return false;
        if (muted != that.muted) return false;
        if (!id.equals(that.id)) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (lastActivityAt != null ? !lastActivityAt.equals(that.lastActivityAt) : that.lastActivityAt != null)
            return false;
        return lastMessage != null ? lastMessage.equals(that.lastMessage) : that.lastMessage == null;
    }

    /**
     * Hashes the same fields equals compares, so equal conversations give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + orgId;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (closed ? 1 : 0);
        result = 31 * result + (muted ? 1 : 0);
        result = 31 * result + (lastActivityAt != null ? lastActivityAt.hashCode() : 0);
        result = 31 * result + (lastMessage != null ? lastMessage.hashCode() : 0);
        return result;
    }
}
