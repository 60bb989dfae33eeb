package com.pelnonix.schoolinfocore.service;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncement;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Reads the Reach announcements of the current organization, shown as slides of the home header
 * when the organization's ReachSettings are enabled. The feed is a JSON array of RMAnnouncement
 * at ReachSettings' announcements URL, requested as a Reach URL (ReachUrlService), so it carries
 * the school id.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ReachService {

    private static final String TAG = "ReachService";

    private static final OkHttpClient httpClient = new OkHttpClient();

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ReachUrlService reachUrlService;

    private int announcementsOrgId;
    private List<RMAnnouncement> announcements;

    /**
     * Blocks on the network, so it must not run on the main thread. Returns an empty list when
     * Reach is off for the organization. When the request fails, the announcements last read for
     * the same organization are returned, or an empty list. Never null.
     */
    public synchronized List<RMAnnouncement> getAnnouncements() {
        AppSettings appSettings = organizationManager.getAppSettings();
        ReachSettings reachSettings = appSettings != null ? appSettings.getReachSettings() : null;
        if (reachSettings == null || !reachSettings.isEnabled() || StringUtils.isNullOrEmpty(reachSettings.getAnnouncementsUrl())) {
            return new ArrayList<>();
        }

        int orgId = organizationManager.getCurrentOrgId();
        if (announcementsOrgId != orgId) {
            announcements = null;
            announcementsOrgId = orgId;
        }

        Request request = new Request.Builder()
                .url(reachUrlService.createReachUrl(reachSettings.getAnnouncementsUrl()))
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                List<RMAnnouncement> result = GsonProvider.getGson().fromJson(response.body().charStream(),
                        new TypeToken<List<RMAnnouncement>>() { }.getType());
                if (result != null) {
                    announcements = result;
                }
            } else {
                Log.w(TAG, "Announcements not read: HTTP " + response.code());
            }
        } catch (Exception e) {
            Log.e(TAG, "Announcements not read", e);
        }

        return announcements != null ? new ArrayList<>(announcements) : new ArrayList<RMAnnouncement>();
    }
}
