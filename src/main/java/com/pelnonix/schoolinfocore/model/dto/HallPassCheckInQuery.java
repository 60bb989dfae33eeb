package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body that ends a hall pass. The teacher fields are set only when check-in requires a
 * teacher PIN.
 */
public class HallPassCheckInQuery {
    private String deviceId;
    private int hallPassId;
    private int teacherContactId;
    private String teacherPin;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHallPassId(int hallPassId) {
        this.hallPassId = hallPassId;
    }

    public void setTeacherContactId(int teacherContactId) {
        this.teacherContactId = teacherContactId;
    }

    public void setTeacherPin(String teacherPin) {
        this.teacherPin = teacherPin;
    }
}
