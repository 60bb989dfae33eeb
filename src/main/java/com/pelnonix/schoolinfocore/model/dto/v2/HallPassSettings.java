package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Hall pass rules of an organization: whether a teacher PIN is needed to issue a pass and to check
 * one in.
 */
public class HallPassSettings {
    private boolean issueRequiresPin;
    private boolean checkinRequiresPin;

    public boolean isIssueRequiresPin() {
        return issueRequiresPin;
    }

    public boolean isCheckinRequiresPin() {
        return checkinRequiresPin;
    }
}
