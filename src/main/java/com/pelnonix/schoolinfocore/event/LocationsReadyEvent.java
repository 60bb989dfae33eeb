package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

import java.util.List;

/**
 * The locations to put on the map are ready.
 */
public class LocationsReadyEvent {
    private final List<LocationDataNode> locations;

    public LocationsReadyEvent(List<LocationDataNode> locations) {
        this.locations = locations;
    }

    public List<LocationDataNode> getLocations() {
        return locations;
    }
}
