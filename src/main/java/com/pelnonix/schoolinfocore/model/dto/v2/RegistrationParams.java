/*
 * Gathers a self-registration's answers through setters alone, with no getters, so callers fill it
 * across pages and then send the whole object. Primitive fields and boxed fields behave
 * differently when never set: the ints and floats keep 0, while the Integer ids, the strings and
 * the address stay null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of a self-registration, filled page by page. Optional ids are null when the field
 * was not shown or not picked.
 */
public class RegistrationParams {
    /**
     * Both ids are plain ints, so whichever one is never set still goes out as 0 rather than being
     * left out.
     */
    private int orgId;
    private int siteId;
    private String deviceId;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    /**
     * Stored as a bare int; the role numbers themselves come from the caller.
     */
    private int role;
    /**
     * Defaults to 0 when no position is set, so an unset latitude and longitude read the same as a
     * position of 0, 0.
     */
    private float latitude;
    private float longitude;
    /**
     * Stays null until setAddress is called; the address object is stored by reference, so later
     * changes to it still show here.
     */
    private RegistrationAddress address;
    private String studentName;
    /**
     * Boxed so that a field not shown or not picked stays null instead of becoming 0, which a
     * pick-list id could hold.
     */
    private Integer relationshipToStudentId;
    private Integer maritalStatusId;
    private Integer householdIncomeId;
    private Integer registeredToVoteId;
    private String preferredLanguage;
    private String userName;
    /**
     * Both password fields are stored just as given; nothing in this class compares them.
     */
    private String password;
    private String confirmPassword;

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setAddress(RegistrationAddress address) {
        this.address = address;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setRelationshipToStudentId(Integer relationshipToStudentId) {
        this.relationshipToStudentId = relationshipToStudentId;
    }

    public void setMaritalStatusId(Integer maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public void setHouseholdIncomeId(Integer householdIncomeId) {
        this.householdIncomeId = householdIncomeId;
    }

    public void setRegisteredToVoteId(Integer registeredToVoteId) {
        this.registeredToVoteId = registeredToVoteId;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
