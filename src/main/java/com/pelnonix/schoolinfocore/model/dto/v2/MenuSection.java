/*
 * Pairs a header text with its list of menu items; both start null, having no default.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * A titled group of menu items.
 */
public class MenuSection {
    private String header;
    private List<MenuItem> menuItems;

    public String getHeader() {
        return header;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
