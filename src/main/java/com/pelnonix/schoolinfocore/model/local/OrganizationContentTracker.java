/*
 * Keeps one organization's unseen content types as a list without duplicates: an update adds a
 * type once, and seeing it removes it.
 */
package com.pelnonix.schoolinfocore.model.local;

import java.util.ArrayList;
import java.util.List;

/**
 * Content types of one organization that changed and have not been seen yet.
 */
public class OrganizationContentTracker {
    private int orgId;
    private List<ContentCacheType> updatedContentTypes = new ArrayList<>();

    public OrganizationContentTracker(int orgId) {
        this.orgId = orgId;
    }

    public int getOrgId() {
        return orgId;
    }

    public void contentTypeUpdated(ContentCacheType type) {
        // The contains check keeps each type at most once, so a single seen call clears it however
        // often it changed.
        if (!updatedContentTypes.contains(type)) {
            updatedContentTypes.add(type);
        }
    }

    public void contentTypeSeen(ContentCacheType type) {
        // Removing a type that is absent leaves the list unchanged.
        updatedContentTypes.remove(type);
    }

    public boolean isContentTypeUpdated(ContentCacheType type) {
        return updatedContentTypes.contains(type);
    }
}
