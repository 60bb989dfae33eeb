package com.pelnonix.schoolinfocore.model.dto.conversation;

import org.joda.time.DateTime;

/**
 * A member of a conversation, or a user who can be added to one. imageLinkOrFileGuid is a file
 * resource id or a full URL of the user's picture. lastLoginDate is null for a user who never
 * signed in. selected is kept on the device only.
 */
public class ConversationParticipantModel {
    private int userId;
    private String userName;
    private String fullName;
    private String initials;
    private String imageLinkOrFileGuid;
    private String role;
    private DateTime lastLoginDate;
    private boolean admin;
    private transient boolean selected;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getInitials() {
        return initials;
    }

    public String getImageLinkOrFileGuid() {
        return imageLinkOrFileGuid;
    }

    public String getRole() {
        return role;
    }

    public DateTime getLastLoginDate() {
        return lastLoginDate;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Matches the full name or the user name. The filter is already lowercased by the callers.
     */
    public boolean matchesFilter(String filter) {
        return (fullName != null && fullName.toLowerCase().contains(filter))
                || (userName != null && userName.toLowerCase().contains(filter));
    }

    /**
     * Compares what the server sends; the selection is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationParticipantModel that = (ConversationParticipantModel) o;

        if (userId != that.userId) return false;
        if (admin != that.admin) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;
        if (fullName != null ? !fullName.equals(that.fullName) : that.fullName != null) return false;
        if (initials != null ? !initials.equals(that.initials) : that.initials != null) return false;
        if (imageLinkOrFileGuid != null ? !imageLinkOrFileGuid.equals(that.imageLinkOrFileGuid) : that.imageLinkOrFileGuid != null)
            return false;
        return role != null ? role.equals(that.role) : that.role == null;
    }

    @Override
    public int hashCode() {
        int result = userId;
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 31 * result + (initials != null ? initials.hashCode() : 0);
        result = 31 * result + (imageLinkOrFileGuid != null ? imageLinkOrFileGuid.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (admin ? 1 : 0);
        return result;
    }
}
