package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;

import java.util.List;

/**
 * New contacts arrived from the server. ContentManager builds it through its List constructor.
 */
public class ContactsChangedEvent {
    private final List<ContactDataNode> items;

    public ContactsChangedEvent(List<ContactDataNode> items) {
        this.items = items;
    }

    public List<ContactDataNode> getItems() {
        return items;
    }
}
