package com.pelnonix.schoolinfocore.model.dto;

/**
 * Country offered in address and organization pickers. Id -1 marks a placeholder entry.
 */
public class Country {
    private int id;
    private String name;
    private String flagUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlagUrl() {
        return flagUrl;
    }
}
