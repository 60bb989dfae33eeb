/*
 * Maps an app menu function to the kind of cached content behind it with a single switch, which is
 * used to decide whether that function's menu item can show new content.
 */
package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

public class ContentCacheTypeHelper {

    /**
     * The cached content that a menu function shows, so its menu item can mark new content. Null
     * for functions without cached content.
     */
    public static ContentCacheType getRelatedContentCacheType(AppSystemFunction function) {
        // A switch on a null enum throws a NullPointerException, so a null function is turned into
        // null here.
        if (function == null) {
            return null;
        }

        switch (function) {
            case Newsfeed:
                return ContentCacheType.NEWS;
            case Calendars:
                return ContentCacheType.CALENDARS;
            case Contacts:
                return ContentCacheType.CONTACTS;
            case Forms:
                return ContentCacheType.FORMS;
            // The Map function shows cached locations, so its type name differs from the
            // function's.
            case Map:
                return ContentCacheType.LOCATIONS;
            case QuickLinks:
                return ContentCacheType.QUICK_LINKS;
            case AppStoreLinks:
                return ContentCacheType.APP_STORE_LINKS;
            case Documents:
                return ContentCacheType.DOCUMENTS;
            case Pictures:
                return ContentCacheType.PICTURES;
            case InfoPage:
                return ContentCacheType.INFO_PAGES;
            case Sponsors:
                return ContentCacheType.SPONSORS;
            // Video highlights are kept under the video tour cache.
            case VideoHighlights:
                return ContentCacheType.VIDEO_TOUR;
            case Conversations:
                return ContentCacheType.CONVERSATIONS;
            // Functions such as Home, About and StudentId land here, so their menu items never
            // mark new content.
            default:
                return null;
        }
    }
}
