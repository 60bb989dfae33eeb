package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;

import java.util.List;

/**
 * New calendars arrived from the server. ContentManager builds it through its List constructor.
 */
public class CalendarsChangedEvent {
    private final List<CalendarDataNode> items;

    public CalendarsChangedEvent(List<CalendarDataNode> items) {
        this.items = items;
    }

    public List<CalendarDataNode> getItems() {
        return items;
    }
}
