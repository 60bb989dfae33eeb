/*
 * Records, for each organization, which tracked content types have been updated but not yet seen
 * by the user. The state is loaded from PreferencesManager once after injection and lives in one
 * shared ContentTracker. Each change is written back to preferences and then announced on Bus. All
 * three instance methods are synchronized on the singleton, so background writes and foreground
 * reads never interleave.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.event.ContentSeenByUserEvent;
import com.pelnonix.schoolinfocore.event.ContentUpdatedEvent;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.ContentTracker;
import com.pelnonix.schoolinfocore.model.local.OrganizationContentTracker;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ContentTrackerService {

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Null until afterInjectContentTrackerService runs, and every instance method depends on it
     * being set.
     */
    private ContentTracker contentTracker;

    @AfterInject
    protected void afterInjectContentTrackerService() {
        contentTracker = preferencesManager.getContentTracker();
    }

    /**
     * Only these four types are tracked. For any other type, contentUpdated and contentSeen return
     * without posting, and isContentUpdated returns false.
     */
    public static boolean isTrackedContent(ContentCacheType type) {
        return type == ContentCacheType.NEWS ||
                type == ContentCacheType.CALENDARS ||
                type == ContentCacheType.CONVERSATIONS ||
                type == ContentCacheType.SPONSORS;
    }

    @Background
    public synchronized void contentUpdated(int orgId, ContentCacheType type) {
        if (!isTrackedContent(type))
            return;

        OrganizationContentTracker tracker = null;
        for (OrganizationContentTracker t : contentTracker.getTrackers()) {
            if (t.getOrgId() == orgId) {
                tracker = t;
                break;
            }
        }
        if (tracker == null) {
            tracker = new OrganizationContentTracker(orgId);
            contentTracker.addTracker(tracker);
        }
        tracker.contentTypeUpdated(type);

        preferencesManager.updateContentTracker(contentTracker);
        Bus.post(new ContentUpdatedEvent(type));
    }

    @Background
    public synchronized void contentSeen(int orgId, ContentCacheType type) {
        if (!isTrackedContent(type))
            return;

        for (OrganizationContentTracker t : contentTracker.getTrackers()) {
            if (t.getOrgId() == orgId) {
                t.contentTypeSeen(type);
                preferencesManager.updateContentTracker(contentTracker);
                break;
            }
        }
        Bus.post(new ContentSeenByUserEvent(type));
    }

    /**
     * Runs on the caller's thread. It returns false for an untracked type or an org without a
     * tracker.
     */
    public synchronized boolean isContentUpdated(int orgId, ContentCacheType type) {
        if (!isTrackedContent(type))
            return false;

        for (OrganizationContentTracker t : contentTracker.getTrackers())
            if (t.getOrgId() == orgId)
                return t.isContentTypeUpdated(type);

        return false;
    }
}
