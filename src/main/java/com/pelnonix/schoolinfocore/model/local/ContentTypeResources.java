package com.pelnonix.schoolinfocore.model.local;

import java.util.Set;

/**
 * The file resource ids that the cached content of one type uses.
 */
public class ContentTypeResources {
    private ContentCacheType contentCacheType;
    private Set<String> resources;

    public ContentTypeResources(ContentCacheType contentCacheType, Set<String> resources) {
        this.contentCacheType = contentCacheType;
        this.resources = resources;
    }

    public ContentCacheType getContentCacheType() {
        return contentCacheType;
    }

    public Set<String> getResources() {
        return resources;
    }
}
