/*
 * Holds the registration form settings: which optional fields to show, which to require, the text
 * to display, and the choice lists for selectable answers. The show flags are written through
 * chained setters that return this, so several can be set in one expression. Every other field
 * uses ordinary get and set methods that return nothing. No method checks one field against
 * another, and every field starts at false or null until it is set.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.model.dto.State;

import java.util.List;

public class RegistrationOptions {
    /**
     * These eight flags control which optional fields appear. Each has one overloaded method name:
     * with an argument it sets the flag, and without one it reads it.
     */
    private boolean showPhoneNumber;
    private boolean showAddress;
    private boolean showStudentName;
    private boolean showRelationshipToStudent;
    private boolean showPreferredLanguage;
    private boolean showMaritalStatus;
    private boolean showHouseholdIncome;
    private boolean showRegisteredToVote;
    private String welcomeText;
    private String roleSelectorLabel;
    /**
     * Each list holds the answers offered for one selectable field. The lists stay null until
     * their setters are called.
     */
    private List<RegistrationOptionSet> maritalStatuses;
    private List<RegistrationOptionSet> studentRelationships;
    private List<RegistrationOptionSet> householdIncomes;
    private List<RegistrationOptionSet> registeredToVoteOptions;
    private List<Country> availableCountries;
    private List<State> availableStates;
    /**
     * These required flags are set on their own and are separate from the show flags, so a field
     * can be marked required while its show flag is still false.
     */
    private boolean phoneNumberRequired;
    private boolean addressRequired;
    private boolean studentNameRequired;
    private boolean relationshipToStudentRequired;
    private boolean requestLocation;

    /**
     * Stores the value and returns this same instance, for example
     * options.showPhoneNumber(true).showAddress(false).
     */
    public RegistrationOptions showPhoneNumber(boolean showPhoneNumber) {
        this.showPhoneNumber = showPhoneNumber;
        return this;
    }

    /**
     * This is the no-argument overload, so it reads the flag instead of setting it. The result is
     * false if the setter was never called.
     */
    public boolean showPhoneNumber() {
        return showPhoneNumber;
    }

    public RegistrationOptions showAddress(boolean showAddress) {
        this.showAddress = showAddress;
        return this;
    }

    public boolean showAddress() {
        return showAddress;
    }

    public RegistrationOptions showStudentName(boolean showStudentName) {
        this.showStudentName = showStudentName;
        return this;
    }

    public boolean showStudentName() {
        return showStudentName;
    }

    public RegistrationOptions showRelationshipToStudent(boolean showRelationshipToStudent) {
        this.showRelationshipToStudent = showRelationshipToStudent;
        return this;
    }

    public boolean showRelationshipToStudent() {
        return showRelationshipToStudent;
    }

    public RegistrationOptions showPreferredLanguage(boolean showPreferredLanguage) {
        this.showPreferredLanguage = showPreferredLanguage;
        return this;
    }

    public boolean showPreferredLanguage() {
        return showPreferredLanguage;
    }

    public RegistrationOptions showMaritalStatus(boolean showMaritalStatus) {
        this.showMaritalStatus = showMaritalStatus;
        return this;
    }

    public boolean showMaritalStatus() {
        return showMaritalStatus;
    }

    public RegistrationOptions showHouseholdIncome(boolean showHouseholdIncome) {
        this.showHouseholdIncome = showHouseholdIncome;
        return this;
    }

    public boolean showHouseholdIncome() {
        return showHouseholdIncome;
    }

    public RegistrationOptions showRegisteredToVote(boolean showRegisteredToVote) {
        this.showRegisteredToVote = showRegisteredToVote;
        return this;
    }

    public boolean showRegisteredToVote() {
        return showRegisteredToVote;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    /**
     * Unlike the show flags, this setter returns void and cannot be chained.
     */
    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }

    public String getRoleSelectorLabel() {
        return roleSelectorLabel;
    }

    public void setRoleSelectorLabel(String roleSelectorLabel) {
        this.roleSelectorLabel = roleSelectorLabel;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object.
     */
    public List<RegistrationOptionSet> getMaritalStatuses() {
        return maritalStatuses;
    }

    public void setMaritalStatuses(List<RegistrationOptionSet> maritalStatuses) {
        this.maritalStatuses = maritalStatuses;
    }

    public List<RegistrationOptionSet> getStudentRelationships() {
        return studentRelationships;
    }

    public void setStudentRelationships(List<RegistrationOptionSet> studentRelationships) {
        this.studentRelationships = studentRelationships;
    }

    public List<RegistrationOptionSet> getHouseholdIncomes() {
        return householdIncomes;
    }

    public void setHouseholdIncomes(List<RegistrationOptionSet> householdIncomes) {
        this.householdIncomes = householdIncomes;
    }

    public List<RegistrationOptionSet> getRegisteredToVoteOptions() {
        return registeredToVoteOptions;
    }

    public void setRegisteredToVoteOptions(List<RegistrationOptionSet> registeredToVoteOptions) {
        this.registeredToVoteOptions = registeredToVoteOptions;
    }

    public List<Country> getAvailableCountries() {
        return availableCountries;
    }

    /**
     * Stores the caller's list reference as given. Later changes to that list show through
     * getAvailableCountries().
     */
    public void setAvailableCountries(List<Country> availableCountries) {
        this.availableCountries = availableCountries;
    }

    public List<State> getAvailableStates() {
        return availableStates;
    }

    public void setAvailableStates(List<State> availableStates) {
        this.availableStates = availableStates;
    }

    /**
     * Uses the usual is-prefixed getter and plain setter, unlike the show flags above.
     */
    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    public void setPhoneNumberRequired(boolean phoneNumberRequired) {
        this.phoneNumberRequired = phoneNumberRequired;
    }

    public boolean isAddressRequired() {
        return addressRequired;
    }

    public void setAddressRequired(boolean addressRequired) {
        this.addressRequired = addressRequired;
    }

    public boolean isStudentNameRequired() {
        return studentNameRequired;
    }

    public void setStudentNameRequired(boolean studentNameRequired) {
        this.studentNameRequired = studentNameRequired;
    }

    public boolean isRelationshipToStudentRequired() {
        return relationshipToStudentRequired;
    }

    public void setRelationshipToStudentRequired(boolean relationshipToStudentRequired) {
        this.relationshipToStudentRequired = relationshipToStudentRequired;
    }

    public boolean isRequestLocation() {
        return requestLocation;
    }

    public void setRequestLocation(boolean requestLocation) {
        this.requestLocation = requestLocation;
    }
}
