package com.pelnonix.schoolinfocore.model.dto;

/**
 * A student a teacher can issue a hall pass to.
 */
public class HallPassStudent {
    private Integer studentId;
    private String fullName;

    public Integer getStudentId() {
        return studentId;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Selector dialogs show and filter items by this text.
     */
    @Override
    public String toString() {
        return fullName == null ? "" : fullName;
    }
}
