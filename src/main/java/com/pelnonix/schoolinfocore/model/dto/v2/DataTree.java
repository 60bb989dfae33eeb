package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * One content type of an organization as the server sends and the app caches it: the items, the
 * revision they belong to, and the ids of the file resources they use.
 */
public class DataTree<T> {
    private Revision revision;
    private List<T> items;
    private List<String> resources;

    public Revision getRevision() {
        return revision;
    }

    public List<T> getItems() {
        return items;
    }

    public List<String> getResources() {
        return resources;
    }

    /**
     * The revision hash is sent back when content is checked, so the server can answer that
     * nothing changed.
     */
    public static class Revision {
        private String revisionHash;

        public String getRevisionHash() {
            return revisionHash;
        }
    }
}
