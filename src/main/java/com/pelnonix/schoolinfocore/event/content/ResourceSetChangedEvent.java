package com.pelnonix.schoolinfocore.event.content;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * The server sent new content for one resource set; ContentManager parses and stores it.
 */
public class ResourceSetChangedEvent {
    private final JsonObject response;
    private final ContentCacheType contentCacheType;

    public ResourceSetChangedEvent(JsonObject response, ContentCacheType contentCacheType) {
        this.response = response;
        this.contentCacheType = contentCacheType;
    }

    public JsonObject getResponse() {
        return response;
    }

    public ContentCacheType getContentCacheType() {
        return contentCacheType;
    }
}
