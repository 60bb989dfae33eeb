package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

import java.util.List;

/**
 * New locations arrived from the server. ContentManager builds it through its List constructor.
 */
public class LocationsChangedEvent {
    private final List<LocationDataNode> items;

    public LocationsChangedEvent(List<LocationDataNode> items) {
        this.items = items;
    }

    public List<LocationDataNode> getItems() {
        return items;
    }
}
