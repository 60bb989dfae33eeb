package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the content of the current organization has changed. Each cached
 * content type is checked against the revision hash stored in its cache, so the server answers
 * "not changed" (304) for a type that is up to date and sends the new content otherwise.
 * ContentManager then stores the new content in ContentRepository and posts its changed event.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContentCheckerService {

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected ContentRestClient contentRestClient;

    /**
     * Runs in the background because every cache file is read. Only the content types that
     * ContentManager maps to a data node class are checked, so app settings (AppSettingsService)
     * and conversations are left out. A type with no cache, or with a blanked revision hash (see
     * ContentManager.clearAllRevisionHash), is fetched whole.
     */
    @Background
    public void checkContents() {
        for (ContentCacheType contentCacheType : ContentCacheType.values()) {
            if (ContentManager.mapDataNodeClassFromContentCacheType(contentCacheType) == null) {
                continue;
            }
            contentRestClient.checkContent(getRevisionHash(contentCacheType), contentCacheType);
        }
    }

    /**
     * Reads "revision"."revisionHash" from the cached JSON of the current organization. Returns
     * null when there is no cache, no revision or JSON that cannot be read.
     */
    private String getRevisionHash(ContentCacheType contentCacheType) {
        ContentCache cache = contentRepository.getContentCache(contentCacheType);
        if (cache == null || StringUtils.isNullOrEmpty(cache.getJson())) {
            return null;
        }
        try {
            JSONObject revision = new JSONObject(cache.getJson()).optJSONObject("revision");
            if (revision == null || revision.isNull("revisionHash")) {
                return null;
            }
            return revision.getString("revisionHash");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
