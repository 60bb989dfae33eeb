/*
 * Names the types of cached content, each tied to a fixed string key. toString() returns that key
 * instead of the constant's name, and equalsName() matches it exactly and is case-sensitive. For
 * example, CALENDARS gives "Events". valueOf() still expects the constant's name, such as
 * "CALENDARS".
 */
package com.pelnonix.schoolinfocore.model.local;

import androidx.annotation.NonNull;

public enum ContentCacheType {
    CONTACTS("Contacts"),
    APP_SETTINGS("AppSettings"),
    QUICK_LINKS("QuickLinks"),
    DOCUMENTS("Documents"),
    APP_STORE_LINKS("AppStoreLinks"),
    PICTURES("Pictures"),
    FORMS("Forms"),
    NEWSFEED_SLIDES("NewsfeedHeaderSlides"),
    SPONSORS("Sponsors"),
    CALENDARS("Events"),
    LOCATIONS("Locations"),
    INFO_PAGES("InfoPages"),
    AB_DAYS("AbDays"),
    NEWS("News"),
    VIDEO_TOUR("VideoTour"),
    CONVERSATIONS("Conversations");

    private final String name;

    private ContentCacheType(String name) {
        this.name = name;
    }

    public boolean equalsName(String otherName) {
        return this.name.equals(otherName);
    }

    @Override
    @NonNull
    public String toString() {
        return name;
    }
}
