/*
 * Stores a followed student's gradebook id and PIN as an ORMLite row, and shows the student by
 * name in a list cell with a navigation arrow.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A student whose grades the user follows in the district gradebook, kept in the local database
 * with the id and PIN that open the gradebook.
 */
@DatabaseTable(tableName = "okaloosaStudents")
public class OkaloosaStudent implements ISiaCellModel {
    /**
     * The database assigns the id on first insert; rows are told apart by it, not by studentId, so
     * the same student can be stored twice.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String studentId;
    /**
     * Kept as a String, so leading zeros in the PIN survive.
     */
    @DatabaseField
    private String pin;
    @DatabaseField
    private String studentName;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(studentName);
        cell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Matches on the name only, lowercasing it but not the filter, so callers pass a lowercase
        // filter; a null name never matches.
        return studentName != null && studentName.toLowerCase().contains(filter);
    }
}
