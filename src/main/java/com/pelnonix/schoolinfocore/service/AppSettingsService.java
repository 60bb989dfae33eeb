package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.Objects;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * An organization's app settings: the APP_SETTINGS resource set of the content endpoint, kept in
 * the content cache like every other resource set. The cached JSON carries the revision it was
 * sent with ("revision"."revisionHash"), which is sent back when asking for newer settings. All
 * methods but the cache reads wait on the network, so they must not run on the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppSettingsService {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentRestClient contentRestClient;

    @Bean
    protected ContentRepository contentRepository;

    public boolean isAppSettingsInCache(int orgId) {
        return contentRepository.hasContentCache(ContentCacheType.APP_SETTINGS, orgId);
    }

    /**
     * The cached settings, or null when none are cached.
     */
    public AppSettings getAppSettingsFromCache(int orgId) {
        ContentCache cache = contentRepository.getContentCache(ContentCacheType.APP_SETTINGS, orgId);
        if (cache == null || StringUtils.isNullOrEmpty(cache.getJson())) {
            return null;
        }
        return GsonProvider.getGson().fromJson(cache.getJson(), AppSettings.class);
    }

    /**
     * Asks for the whole settings, whatever is cached. An answer replaces the cache; null when
     * the server does not answer.
     */
    public AppSettings getAppSettingsFromNetwork(int orgId) {
        JsonObject json = contentRestClient.getAppSettings("", orgId);
        if (json == null) {
            return null;
        }
        contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, json.toString());
        return GsonProvider.getGson().fromJson(json, AppSettings.class);
    }

    /**
     * Refetches the current organization's settings in the background, e.g. after a login or
     * logout changed what the user may see, and makes them the current ones.
     */
    @Background
    public void getAppSettingsFromNetwork() {
        AppSettings appSettings = getAppSettingsFromNetwork(organizationManager.getCurrentOrgId());
        if (appSettings != null) {
            organizationManager.setAppSettings(appSettings);
        }
    }

    /**
     * Asks the server for settings newer than the cached revision. New settings replace the cache
     * and are returned; when the server has nothing newer (304) or does not answer, the cached
     * settings are returned, or null without any.
     */
    public AppSettings getLatestAppSettings(int orgId) {
        JsonObject json = contentRestClient.getAppSettings(getCachedRevisionHash(orgId), orgId);
        if (json != null) {
            contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, json.toString());
            return GsonProvider.getGson().fromJson(json, AppSettings.class);
        }
        return getAppSettingsFromCache(orgId);
    }

    /**
     * The current organization's settings: the cached ones, or else the server's.
     */
    public AppSettings getAppSettings() {
        return getAppSettings(organizationManager.getCurrentOrgId());
    }

    public AppSettings getAppSettings(int orgId) {
        AppSettings appSettings = getAppSettingsFromCache(orgId);
        if (appSettings == null) {
            appSettings = getLatestAppSettings(orgId);
        }
        return appSettings;
    }

    /**
     * True when the server sends settings of another revision than the cached one (or, when
     * neither has a revision, other settings), or settings while none were cached; they then
     * replace the cache. The server's 304, or no answer, gives false.
     */
    public boolean hasNewAppSettings(int orgId) {
        ContentCache cache = contentRepository.getContentCache(ContentCacheType.APP_SETTINGS, orgId);
        String cachedJson = cache != null && !StringUtils.isNullOrEmpty(cache.getJson()) ? cache.getJson() : null;
        String cachedRevisionHash = getCachedRevisionHash(orgId);

        JsonObject json = contentRestClient.getAppSettings(cachedRevisionHash, orgId);
        if (json == null) {
            return false;
        }

        if (cachedJson != null) {
            String revisionHash = getRevisionHash(json);
            boolean unchanged = (cachedRevisionHash != null || revisionHash != null)
                    ? Objects.equals(cachedRevisionHash, revisionHash)
                    : cachedJson.equals(json.toString());
            if (unchanged) {
                return false;
            }
        }

        contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, json.toString());
        return true;
    }

    /**
     * The cached revision hash, or null when nothing (or no revision) is cached.
     */
    private String getCachedRevisionHash(int orgId) {
        ContentCache cache = contentRepository.getContentCache(ContentCacheType.APP_SETTINGS, orgId);
        if (cache == null || StringUtils.isNullOrEmpty(cache.getJson())) {
            return null;
        }
        try {
            return getRevisionHash(JsonParser.parseString(cache.getJson()).getAsJsonObject());
        } catch (Exception e) {
            return null;
        }
    }

    private static String getRevisionHash(JsonObject json) {
        JsonElement revision = json.get("revision");
        if (revision == null || !revision.isJsonObject()) {
            return null;
        }
        JsonElement revisionHash = revision.getAsJsonObject().get("revisionHash");
        if (revisionHash == null || revisionHash.isJsonNull()) {
            return null;
        }
        return revisionHash.getAsString();
    }
}
