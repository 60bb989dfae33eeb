package com.pelnonix.schoolinfocore.model.local;

/**
 * Cached JSON of one content type, read from the file it is stored in. id is the file's path under
 * the cache root.
 */
public class ContentCache {
    private String id;
    private String json;

    public ContentCache(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
