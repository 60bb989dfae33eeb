package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * New content of this type arrived, so its new-content indicator is shown.
 */
public class ContentUpdatedEvent {
    private final ContentCacheType contentCacheType;

    public ContentUpdatedEvent(ContentCacheType contentCacheType) {
        this.contentCacheType = contentCacheType;
    }

    public ContentCacheType getContentCacheType() {
        return contentCacheType;
    }
}
