package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

/**
 * An assignment of one of the user's classes, kept in the local database. dateStr is the due date
 * as "year-month-day" with a 1-based month and no zero padding.
 */
@DatabaseTable(tableName = "myAssignments")
public class MyAssignment {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private int orgId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String notes;
    @DatabaseField
    private MyAssignmentType type;
    @DatabaseField
    private String dateStr;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MyClass myClass;

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public MyAssignmentType getType() {
        return type;
    }

    public void setType(MyAssignmentType type) {
        this.type = type;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public MyClass getMyClass() {
        return myClass;
    }

    public void setMyClass(MyClass myClass) {
        this.myClass = myClass;
    }

    /**
     * The due date at midnight in the device's time zone, or null when no date is stored.
     */
    public DateTime getDate() {
        if (dateStr == null) {
            return null;
        }
        String[] pieces = dateStr.split("-");
        return new DateTime(Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1]), Integer.parseInt(pieces[2]), 0, 0);
    }

    public enum MyAssignmentType {
        HOMEWORK,
        PROJECT,
        TEST,
        OTHER
    }
}
