package com.pelnonix.schoolinfocore.model.local;

import java.util.List;

/**
 * Content together with where it came from. Items are the server's when the server sent new
 * content, otherwise the cached ones, and null when there are neither.
 */
public class ContentOnlineResult<T> {
    private List<T> items;
    private boolean online;

    public ContentOnlineResult(List<T> items, boolean online) {
        this.items = items;
        this.online = online;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * True when the items came from the server in this call.
     */
    public boolean hasNewContent() {
        return online;
    }
}
