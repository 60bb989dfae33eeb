package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request body that links this device to a student ID card.
 */
public class StudentIdAssociation {
    private String deviceId;
    private String lastName;
    private String studentId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
