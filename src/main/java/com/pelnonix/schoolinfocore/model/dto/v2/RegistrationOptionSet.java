package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A choice of a registration pick-list field.
 */
public class RegistrationOptionSet extends SimpleListItem {
    public RegistrationOptionSet(int id, String name) {
        super(id, name);
    }
}
