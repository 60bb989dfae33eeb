package com.pelnonix.schoolinfocore.model.dto;

/**
 * A preset reason for leaving the classroom.
 */
public class HallPassReason {
    private int reasonId;
    private String reason;

    public int getReasonId() {
        return reasonId;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Selector dialogs show and filter items by this text.
     */
    @Override
    public String toString() {
        return reason == null ? "" : reason;
    }
}
