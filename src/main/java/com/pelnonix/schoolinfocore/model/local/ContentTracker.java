package com.pelnonix.schoolinfocore.model.local;

import java.util.ArrayList;
import java.util.List;

/**
 * Which content each organization got new since the user last looked, kept in the preferences.
 */
public class ContentTracker {
    private List<OrganizationContentTracker> trackers = new ArrayList<>();

    public List<OrganizationContentTracker> getTrackers() {
        return trackers;
    }

    public void addTracker(OrganizationContentTracker tracker) {
        trackers.add(tracker);
    }
}
