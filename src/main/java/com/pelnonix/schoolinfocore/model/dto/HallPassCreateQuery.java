package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body that issues a hall pass. expires is the length in minutes; reasonId is left null
 * when only a free-text reason is given.
 */
public class HallPassCreateQuery {
    private String pin;
    private int contactId;
    private String deviceId;
    private Integer expires;
    private String otherReason;
    private Integer reasonId;
    private Integer studentId;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    public void setReasonId(Integer reasonId) {
        this.reasonId = reasonId;
    }

    public void setStudentId(Integer studentId) {
        this.studentId = studentId;
    }
}
