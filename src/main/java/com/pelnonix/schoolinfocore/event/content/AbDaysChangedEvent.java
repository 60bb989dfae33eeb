package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;

import java.util.List;

/**
 * New A/B days arrived from the server. ContentManager builds it through its List constructor.
 */
public class AbDaysChangedEvent {
    private final List<AbDayDataNode> items;

    public AbDaysChangedEvent(List<AbDayDataNode> items) {
        this.items = items;
    }

    public List<AbDayDataNode> getItems() {
        return items;
    }
}
