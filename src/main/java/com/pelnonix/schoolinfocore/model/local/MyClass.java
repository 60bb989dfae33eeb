/*
 * Stores one timetable class as an ORMLite row and draws it as a list cell. Each of the five
 * weekday flags marks whether the class meets that day, with no flag for weekends. The cell shows
 * the class name over the period and time, and filtering and toString both work from className.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * A class of the user's timetable, kept in the local database. time24hour is "HH:mm". teacherId is
 * the node id of the teacher's contact, null when none was picked.
 */
@DatabaseTable(tableName = "myClasses")
public class MyClass implements ISiaCellModel {
    /**
     * The database assigns the id when the row is first created; there is no setter, so a new
     * object keeps 0 until it is stored.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Indexed because classes are looked up by their organization, which keeps each organization's
     * timetable apart.
     */
    @DatabaseField(index = true)
    private int orgId;
    @DatabaseField
    private String className;
    @DatabaseField
    private String period;
    @DatabaseField
    private String time24hour;
    /**
     * Boxed so that the column can hold null when no teacher is picked.
     */
    @DatabaseField
    private Integer teacherId;
    /**
     * Primitive booleans default to false, so a new class meets on no day until a flag is set.
     */
    @DatabaseField
    private boolean monday;
    @DatabaseField
    private boolean tuesday;
    @DatabaseField
    private boolean wednesday;
    @DatabaseField
    private boolean thursday;
    @DatabaseField
    private boolean friday;

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTime24hour() {
        return time24hour;
    }

    public void setTime24hour(String time24hour) {
        this.time24hour = time24hour;
    }

    public Integer getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Integer teacherId) {
        this.teacherId = teacherId;
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setBodyHeaderText(className, 1);
        // With period "2" and time "08:30" the body reads "2 - 08:30"; with a null or empty period
        // it is just "08:30".
        cell.setBodyText(StringUtils.isNullOrEmpty(period) ? time24hour : period + " - " + time24hour);
        cell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Only className is lowercased, so the caller must pass an already lowercased filter; a
        // class with no name never matches.
        return className != null && className.toLowerCase().contains(filter);
    }

    /**
     * Selector dialogs show and filter items by this text.
     */
    @Override
    public String toString() {
        // Gives an empty string for a null name so a selector never shows the text "null".
        return className == null ? "" : className;
    }
}
