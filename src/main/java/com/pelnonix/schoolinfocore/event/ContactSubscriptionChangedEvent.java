package com.pelnonix.schoolinfocore.event;

/**
 * The user switched the alerts of one contact newsfeed category on or off.
 */
public class ContactSubscriptionChangedEvent {
    private final int categoryId;
    private final boolean subscribed;

    public ContactSubscriptionChangedEvent(int categoryId, boolean subscribed) {
        this.categoryId = categoryId;
        this.subscribed = subscribed;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
