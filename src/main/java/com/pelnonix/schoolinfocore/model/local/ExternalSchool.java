package com.pelnonix.schoolinfocore.model.local;

/**
 * A school near the user that has no app of its own.
 */
public class ExternalSchool {
    private String name;
    private String city;
    private String state;

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
