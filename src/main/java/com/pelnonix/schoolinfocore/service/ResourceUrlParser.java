package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads resource links: links to one node of an organization's content, used by OpenResource
 * menu and bottom bar items and by links inside web content. The form is
 * "siaresource://{orgId}/{resourceSet}/{nodeId}", e.g. "siaresource://12/Documents/345", where
 * resourceSet is the cache name of a ContentCacheType (ContentCacheType.toString()). The scheme
 * and resource set are matched without regard to case; a query, a fragment or a trailing slash is
 * ignored.
 */
public class ResourceUrlParser {

    public static final String RESOURCE_SCHEME = "siaresource://";

    /**
     * The content types that ResourceViewerService can open.
     */
    public static final List<ContentCacheType> OPENABLE_TYPES = Collections.unmodifiableList(Arrays.asList(
            ContentCacheType.CONTACTS,
            ContentCacheType.DOCUMENTS,
            ContentCacheType.FORMS,
            ContentCacheType.CALENDARS,
            ContentCacheType.LOCATIONS,
            ContentCacheType.PICTURES,
            ContentCacheType.APP_STORE_LINKS,
            ContentCacheType.QUICK_LINKS,
            ContentCacheType.INFO_PAGES));

    private ResourceUrlParser() {
    }

    public static boolean isValidResourceUrl(String url) {
        return parseResourceUrl(url) != null;
    }

    /**
     * Returns null for anything that is not a resource link of an openable type with numeric ids.
     */
    public static Resource parseResourceUrl(String url) {
        if (url == null) {
            return null;
        }
        String text = url.trim();
        if (!text.regionMatches(true, 0, RESOURCE_SCHEME, 0, RESOURCE_SCHEME.length())) {
            return null;
        }
        text = text.substring(RESOURCE_SCHEME.length());

        int end = text.length();
        int queryIndex = text.indexOf('?');
        if (queryIndex >= 0) {
            end = queryIndex;
        }
        int fragmentIndex = text.indexOf('#');
        if (fragmentIndex >= 0 && fragmentIndex < end) {
            end = fragmentIndex;
        }
        text = text.substring(0, end);
        if (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }

        String[] parts = text.split("/", -1);
        if (parts.length != 3) {
            return null;
        }

        ContentCacheType contentCacheType = null;
        for (ContentCacheType type : OPENABLE_TYPES) {
            if (type.toString().equalsIgnoreCase(parts[1])) {
                contentCacheType = type;
                break;
            }
        }
        if (contentCacheType == null) {
            return null;
        }

        try {
            int orgId = Integer.parseInt(parts[0]);
            int nodeId = Integer.parseInt(parts[2]);
            return new Resource(orgId, contentCacheType, nodeId);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
