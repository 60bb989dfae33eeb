package com.pelnonix.schoolinfocore.model.local;

/**
 * A piece of content that a resource link points at: an organization, a content type and a node id.
 */
public class Resource {
    private int orgId;
    private ContentCacheType contentCacheType;
    private int nodeId;

    public Resource(int orgId, ContentCacheType contentCacheType, int nodeId) {
        this.orgId = orgId;
        this.contentCacheType = contentCacheType;
        this.nodeId = nodeId;
    }

    public int getOrgId() {
        return orgId;
    }

    public ContentCacheType getContentCacheType() {
        return contentCacheType;
    }

    public int getNodeId() {
        return nodeId;
    }
}
