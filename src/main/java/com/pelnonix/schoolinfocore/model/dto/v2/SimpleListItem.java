package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * An item of a pick list: an id and the name shown for it. Id -1 marks a placeholder entry.
 */
public class SimpleListItem {
    private int id;
    protected String name;

    public SimpleListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
