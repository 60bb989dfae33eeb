package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

/**
 * A location folder was opened in the map's list.
 */
public class LocationFolderNavigationEvent {
    private final LocationDataNode location;

    public LocationFolderNavigationEvent(LocationDataNode location) {
        this.location = location;
    }

    public LocationDataNode getLocation() {
        return location;
    }
}
