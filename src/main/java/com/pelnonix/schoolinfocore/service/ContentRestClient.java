/*
 * Fetches one kind of organization content from a single API endpoint, keyed by organization id,
 * content type name and an updatedAt value. The synchronous getters return the response body, or
 * null when the client is missing, the status is not 2xx or any exception is thrown. checkContent
 * instead runs off the caller's thread and reports through Bus: a changed event carrying the body,
 * or a not-changed event on HTTP 304. A null updatedAt is always sent as an empty string, and a
 * missing org id falls back to OrganizationManager's current org.
 */
package com.pelnonix.schoolinfocore.service;

import android.util.Log;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetNotChangedEvent;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.ApiClientInterface;

import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Not a singleton: ContentRestClient_.getInstance_ builds a fresh instance with its own
 * dependencies on every call.
 */
@EBean
public class ContentRestClient {

    private static final String TAG = "ContentRestClient";

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ApiClient apiClient;

    /**
     * Returns null in every failure case, including a null client, a non-2xx status and an
     * exception, so callers cannot tell a failed request from a 2xx with an empty body. For
     * example, getAppSettings(null, null) sends the current org id, "APP_SETTINGS" as its
     * toString() gives it, and "".
     */
    public JsonObject getAppSettings(String updatedAt, Integer orgId) {
        if (updatedAt == null)
            updatedAt = "";
        if (orgId == null)
            orgId = organizationManager.getCurrentOrgId();

        try {
            ApiClientInterface client = apiClient.instance();
            if (client == null)
                return null;

            Call<JsonObject> call = client.getContent(orgId, ContentCacheType.APP_SETTINGS.toString(), updatedAt);
            Response<JsonObject> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        }
        catch (IOException ignore) { }
        catch (Exception ignore) { }

        return null;
    }

    /**
     * Same flow as getAppSettings, with only the content type changed to VIDEO_TOUR.
     */
    public JsonObject getVideoTour(String updatedAt, Integer orgId) {
        if (updatedAt == null)
            updatedAt = "";
        if (orgId == null)
            orgId = organizationManager.getCurrentOrgId();

        try {
            ApiClientInterface client = apiClient.instance();
            if (client == null)
                return null;

            Call<JsonObject> call = client.getContent(orgId, ContentCacheType.VIDEO_TOUR.toString(), updatedAt);
            Response<JsonObject> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        }
        catch (IOException ignore) { }
        catch (Exception ignore) { }

        return null;
    }

    /**
     * The subclass override runs this on BackgroundExecutor, so the call returns at once and the
     * outcome arrives only as a Bus event.
     */
    @Background
    public void checkContent(String updatedAt, ContentCacheType contentCacheType) {
        checkContentInternal(updatedAt, contentCacheType);
    }

    /**
     * Posts at most one event. A 2xx with a body posts the changed event, 304 posts the
     * not-changed event, and any other status or an exception posts nothing and only logs.
     */
    private void checkContentInternal(String updatedAt, ContentCacheType contentCacheType) {
        if (updatedAt == null)
            updatedAt = "";

        int orgId = organizationManager.getCurrentOrgId();
        JsonObject data = null;

        try {
            // Unlike getAppSettings, there is no null check on instance(). A null client throws
            // here and is handled by the generic catch, which logs it.
            Call<JsonObject> call = apiClient.instance().getContent(orgId, contentCacheType.toString(), updatedAt);
            Response<JsonObject> response = call.execute();
            if (response.isSuccessful())
                data = response.body();
            else {
                // 304: content has not changed on the server
                if (response.code() == 304)
                    Bus.post(new ResourceSetNotChangedEvent(contentCacheType));
            }
        }
        catch (IOException ex) {
            Log.e(TAG, "IOError: " + contentCacheType, ex);
        }
        catch (Exception ex){
            Log.e(TAG, "Error: " + contentCacheType, ex);
        }

        // The changed event is posted after the try block, so a 2xx response whose body is null
        // posts no event at all.
        if (data != null)
            Bus.post(new ResourceSetChangedEvent(data, contentCacheType));
    }

    /**
     * Resolves the org at call time, so switching organizations between calls changes which org is
     * queried.
     */
    public JsonObject getContent(String updatedAt, ContentCacheType contentCacheType) {
        return getContent(organizationManager.getCurrentOrgId(), updatedAt, contentCacheType);
    }

    /**
     * Exceptions, including one from a null client, and non-2xx responses all yield null.
     */
    public JsonObject getContent(int orgId, String updatedAt, ContentCacheType contentCacheType) {
        try {
            if (updatedAt == null)
                updatedAt = "";
            Call<JsonObject> call = apiClient.instance().getContent(orgId, contentCacheType.toString(), updatedAt);
            Response<JsonObject> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        }
        catch (IOException ignore) { }
        catch (Exception ignore) { }

        return null;
    }
}
