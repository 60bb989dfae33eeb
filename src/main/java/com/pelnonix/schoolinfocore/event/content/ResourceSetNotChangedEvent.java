package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * The server answered that the content of this resource set has not changed.
 */
public class ResourceSetNotChangedEvent {
    private final ContentCacheType contentCacheType;

    public ResourceSetNotChangedEvent(ContentCacheType contentCacheType) {
        this.contentCacheType = contentCacheType;
    }

    public ContentCacheType getContentCacheType() {
        return contentCacheType;
    }
}
