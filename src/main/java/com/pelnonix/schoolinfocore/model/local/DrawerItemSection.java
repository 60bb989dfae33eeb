package com.pelnonix.schoolinfocore.model.local;

import java.util.List;

/**
 * A titled group of menu entries. An empty title shows no header.
 */
public class DrawerItemSection {
    private String title;
    private List<DrawerItem> items;

    public DrawerItemSection(String title, List<DrawerItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<DrawerItem> getItems() {
        return items;
    }
}
