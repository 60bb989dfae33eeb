package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

/**
 * A location was picked in the map's list.
 */
public class LocationSelectedEvent {
    private final LocationDataNode location;

    public LocationSelectedEvent(LocationDataNode location) {
        this.location = location;
    }

    public LocationDataNode getLocation() {
        return location;
    }
}
