package com.pelnonix.schoolinfocore.model.dto.reachmedia;

import org.joda.time.DateTime;

/**
 * An announcement of the reach media service, shown as a newsfeed slide between its start and end
 * dates. imageUrl is a full URL.
 */
public class RMAnnouncement {
    private String text;
    private String imageUrl;
    private String linkUrl;
    private DateTime startDate;
    private DateTime endDate;

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Shown from the start date to the end date; a missing date leaves that side open.
     */
    public boolean canShow() {
        if (startDate != null && startDate.isAfterNow()) {
            return false;
        }
        return endDate == null || endDate.isAfterNow();
    }
}
