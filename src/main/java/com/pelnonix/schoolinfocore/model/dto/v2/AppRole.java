package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A user role of an organization, such as parent or teacher.
 */
public class AppRole extends SimpleListItem {
    public AppRole(int id, String name) {
        super(id, name);
    }

    /**
     * The name, as the role selector dialog lists its items by their text.
     */
    @Override
    public String toString() {
        return name;
    }
}
