package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * An event row of the grouped event list; it draws itself as its event does.
 */
public class EventListGroupItem implements ISiaCellModel {
    private EventDataNode event;

    public EventListGroupItem(EventDataNode event) {
        this.event = event;
    }

    public EventDataNode getEvent() {
        return event;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        event.bindToSIACell(cell);
    }

    @Override
    public boolean matchesFilter(String filter) {
        return event.matchesFilter(filter);
    }
}
