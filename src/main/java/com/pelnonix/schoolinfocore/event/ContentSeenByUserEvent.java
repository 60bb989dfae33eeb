package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * The user has seen the content of this type, so its new-content indicator goes away.
 */
public class ContentSeenByUserEvent {
    private final ContentCacheType contentCacheType;

    public ContentSeenByUserEvent(ContentCacheType contentCacheType) {
        this.contentCacheType = contentCacheType;
    }

    public ContentCacheType getContentCacheType() {
        return contentCacheType;
    }
}
