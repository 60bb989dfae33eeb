package com.pelnonix.schoolinfocore.model.dto;

/**
 * A teacher who can issue or check in hall passes. hasPin tells whether the teacher has a PIN set
 * up.
 */
public class HallPassTeacher {
    private int contactId;
    private String fullName;
    private boolean hasPin;

    public int getContactId() {
        return contactId;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isHasPin() {
        return hasPin;
    }

    /**
     * Selector dialogs show and filter items by this text.
     */
    @Override
    public String toString() {
        return fullName == null ? "" : fullName;
    }
}
