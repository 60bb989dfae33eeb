package com.pelnonix.schoolinfocore.model.dto;

/**
 * State or province of a country. Id -1 marks a placeholder entry.
 */
public class State {
    private int id;
    private int countryId;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
