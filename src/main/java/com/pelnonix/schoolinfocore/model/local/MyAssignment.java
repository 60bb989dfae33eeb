package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;

import org.joda.time.DateTime;

/**
 * An assignment of one of the user's classes, kept in the local database. dateStr is the due date
 * as "year-month-day" with a 1-based month and no zero padding.
 */
@DatabaseTable(tableName = "myAssignments")
public class MyAssignment implements ShareDialogFactory.ICanBeShared {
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

    /**
     * Shared as the name, the class, the due date and the notes, one per line.
     */
    @Override
    public String getShareSubject() {
        return name;
    }

    @Override
    public String getShareBody() {
        String body = name;
        if (myClass != null && myClass.getClassName() != null)
            body += "\n" + myClass.getClassName();
        if (dateStr != null)
            body += "\n" + dateStr;
        if (notes != null && notes.length() > 0)
            body += "\n" + notes;
        return body;
    }

    @Override
    public int getShareDialogTitleId() {
        return R.string.menu_share;
    }

    @Override
    public String getShareLink() {
        return null;
    }

    public enum MyAssignmentType {
        HOMEWORK,
        PROJECT,
        TEST,
        OTHER
    }
}
