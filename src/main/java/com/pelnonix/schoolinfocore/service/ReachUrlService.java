package com.pelnonix.schoolinfocore.service;

import android.net.Uri;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Builds the address that a web link is opened with. Links to the Reach site of an organization
 * with Reach enabled (the host of ReachSettings' announcements URL) carry the organization's
 * Reach school id, so the site shows that school's pages; every other link is returned unchanged.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ReachUrlService {

    public static final String SCHOOL_ID_PARAMETER = "schoolId";

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * For example, with the announcements URL "https://reach.example/feed" and school id "77",
     * "https://reach.example/flyers" becomes "https://reach.example/flyers?schoolId=77". A link
     * that already has the parameter, or a null or empty link, is returned as it is.
     */
    public String createReachUrl(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return url;
        }

        AppSettings appSettings = organizationManager.getAppSettings();
        ReachSettings reachSettings = appSettings != null ? appSettings.getReachSettings() : null;
        if (reachSettings == null
                || !reachSettings.isEnabled()
                || StringUtils.isNullOrEmpty(reachSettings.getSchoolId())
                || StringUtils.isNullOrEmpty(reachSettings.getAnnouncementsUrl())) {
            return url;
        }

        Uri uri = Uri.parse(url);
        String reachHost = Uri.parse(reachSettings.getAnnouncementsUrl()).getHost();
        if (uri.getHost() == null || !uri.getHost().equalsIgnoreCase(reachHost)
                || uri.getQueryParameter(SCHOOL_ID_PARAMETER) != null) {
            return url;
        }

        return uri.buildUpon()
                .appendQueryParameter(SCHOOL_ID_PARAMETER, reachSettings.getSchoolId())
                .build()
                .toString();
    }
}
