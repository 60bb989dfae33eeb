package com.pelnonix.schoolinfocore.model.dto;

/**
 * A newsfeed category and whether this device gets alerts for it. A disabled category cannot be
 * switched off.
 */
public class NewsfeedCategorySubscription {
    private int id;
    private String name;
    private boolean subscribed;
    private boolean disabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
