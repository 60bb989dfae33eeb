/*
 * Stores downloaded content as text files in the app cache, one file per cache type and
 * organization, at ContentCache/<type>/<type><orgId>. Overloads that take no organization ID use
 * OrganizationManager's current organization. Saves run in the background, while reads and
 * existence checks run on the caller's thread, so a read issued right after a save may not see the
 * new content yet.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ContentRepository {

    private static final String CONTENT_CACHE_ROOT = "ContentCache";

    @RootContext
    protected Context context;
    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Checks only that the file exists and does not read it.
     */
    public boolean hasContentCache(ContentCacheType cacheType, int organizationId) {
        return FileUtils.existsCache(context, getFileName(cacheType, organizationId));
    }

    public boolean hasContentCache(ContentCacheType cacheType) {
        return hasContentCache(cacheType, organizationManager.getCurrentOrgId());
    }

    @Background
    public void saveOrUpdateContentCache(ContentCacheType cacheType, int organizationId, String cacheContent) {
        // Null or empty content is ignored, so an empty response never replaces existing cached
        // content.
        if (StringUtils.isNullOrEmpty(cacheContent)) {
            return;
        }
        FileUtils.writeToCacheFile(context, getFileName(cacheType, organizationId), cacheContent);
    }

    @Background
    public void saveOrUpdateContentCache(ContentCacheType cacheType, String cacheContent) {
        if (StringUtils.isNullOrEmpty(cacheContent)) {
            return;
        }
        // The current organization is looked up inside getFileName, which runs on the background
        // thread, so the file goes to whichever organization is current when the task runs, not
        // when the call was made.
        FileUtils.writeToCacheFile(context, getFileName(cacheType), cacheContent);
    }

    public ContentCache getContentCache(ContentCacheType cacheType, int organizationId) {
        return getContentCacheById(getFileName(cacheType, organizationId));
    }

    public ContentCache getContentCache(ContentCacheType cacheType) {
        return getContentCacheById(getFileName(cacheType, organizationManager.getCurrentOrgId()));
    }

    public ContentCache getContentCacheById(String contentId) {
        String fileContent = FileUtils.readCacheFile(context, contentId);
        // A null read is passed through as null rather than an empty cache, so callers must check
        // for it.
        if (fileContent == null) {
            return null;
        }

        // The relative path is kept as the cache's ID.
        return new ContentCache(contentId, fileContent);
    }

    /**
     * Returns just the type name followed by the organization ID, e.g. "X" and 7 give "X7",
     * without the ContentCache/X/ directory prefix that getFileName adds.
     */
    public String getContentId(ContentCacheType cacheType, int organizationId) {
        return cacheType.toString() + organizationId;
    }

    private String getFileName(ContentCacheType cacheType) {
        String cacheTypeStr = cacheType.toString();
        return CONTENT_CACHE_ROOT + "/" + cacheTypeStr + "/" + cacheTypeStr + organizationManager.getCurrentOrgId();
    }

    /**
     * For example, a type whose toString is "News" and organization 12 give
     * "ContentCache/News/News12".
     */
    public String getFileName(ContentCacheType cacheType, int organizationId) {
        String cacheTypeStr = cacheType.toString();
        return CONTENT_CACHE_ROOT + "/" + cacheTypeStr + "/" + cacheTypeStr + organizationId;
    }
}
