package com.pelnonix.schoolinfocore.model.dto;

import java.util.List;

/**
 * The student ID card linked to this device. id is the card's own id; studentId is the number
 * printed on it.
 */
public class StudentIdCard {
    private int id;
    private String studentId;
    private String firstName;
    private String lastName;
    private String grade;
    private String imageUrl;
    private String studentIdBarcodeData;
    private List<StudentBadge> badges;

    public int getId() {
        return id;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGrade() {
        return grade;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStudentIdBarcodeData() {
        return studentIdBarcodeData;
    }

    public List<StudentBadge> getBadges() {
        return badges;
    }
}
