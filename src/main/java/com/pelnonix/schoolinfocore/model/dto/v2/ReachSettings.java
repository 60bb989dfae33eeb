package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Settings of the reach media announcements that can replace the newsfeed slides: where the
 * announcements are fetched, the school id sent with reach links, and how many seconds each slide
 * stays.
 */
public class ReachSettings {
    private boolean enabled;
    private String announcementsUrl;
    private String schoolId;
    private int slideDuration;

    public boolean isEnabled() {
        return enabled;
    }

    public String getAnnouncementsUrl() {
        return announcementsUrl;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public int getSlideDuration() {
        return slideDuration;
    }
}
