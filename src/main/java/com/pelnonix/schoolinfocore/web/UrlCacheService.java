package com.pelnonix.schoolinfocore.web;

import android.util.Log;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.BottomBarItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Finds out where the web links of the app settings lead: the address each one resolves to after
 * redirects, and its content type. The results are kept as UrlCache entries in PreferencesManager,
 * which WebService reads to open PDF links in PDFViewerFragment instead of a WebFragment.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UrlCacheService {

    private static final String TAG = "UrlCacheService";

    private static final String PDF_MIME_TYPE = "application/pdf";

    private static final OkHttpClient httpClient = new OkHttpClient();

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ReachUrlService reachUrlService;

    /**
     * Runs in the background. The links are those of Web menu items and "web" bottom bar items,
     * each in the form that is opened (ReachUrlService). A link that cannot be requested or
     * answers with an error keeps its earlier entry, if any.
     */
    @Background
    public void cacheAppUrls() {
        AppSettings appSettings = organizationManager.getAppSettings();
        if (appSettings == null) {
            return;
        }

        Set<String> urls = new LinkedHashSet<>();
        if (appSettings.getMenuSections() != null) {
            for (MenuSection menuSection : appSettings.getMenuSections()) {
                if (menuSection.getMenuItems() == null) {
                    continue;
                }
                for (MenuItem menuItem : menuSection.getMenuItems()) {
                    if (menuItem.getSystemFunction() == AppSystemFunction.Web && !StringUtils.isNullOrEmpty(menuItem.getLinkUrl())) {
                        urls.add(reachUrlService.createReachUrl(menuItem.getLinkUrl()));
                    }
                }
            }
        }
        if (appSettings.getBottomBarItems() != null) {
            for (BottomBarItem bottomBarItem : appSettings.getBottomBarItems()) {
                if ("web".equalsIgnoreCase(bottomBarItem.getItemType()) && !StringUtils.isNullOrEmpty(bottomBarItem.getData())) {
                    urls.add(reachUrlService.createReachUrl(bottomBarItem.getData()));
                }
            }
        }

        for (String url : urls) {
            cacheUrl(url);
        }
    }

    /**
     * True when the server called the content a PDF, or, without a content type, when the
     * resolved address ends in ".pdf".
     */
    public static boolean isPdf(UrlCache urlCache) {
        String contentType = urlCache.getContentType();
        if (!StringUtils.isNullOrEmpty(contentType)) {
            return contentType.toLowerCase(Locale.US).startsWith(PDF_MIME_TYPE);
        }
        String resolvedUrl = urlCache.getResolvedUrl();
        if (StringUtils.isNullOrEmpty(resolvedUrl)) {
            return false;
        }
        int end = resolvedUrl.length();
        int queryIndex = resolvedUrl.indexOf('?');
        if (queryIndex >= 0) {
            end = queryIndex;
        }
        return resolvedUrl.substring(0, end).toLowerCase(Locale.US).endsWith(".pdf");
    }

    /**
     * Follows the redirects of a GET and reads only the headers of the final answer. An entry
     * that resolves to the same address as before keeps its offline flag (set by PDFViewerFragment
     * once the PDF is stored).
     */
    private void cacheUrl(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // Not an http or https address, so there is nothing to resolve.
            return;
        }

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return;
            }
            String resolvedUrl = response.request().url().toString();
            UrlCache urlCache = new UrlCache(url, resolvedUrl, response.header("Content-Type"));
            UrlCache previous = preferencesManager.getUrlCache(url);
            if (previous != null && resolvedUrl.equals(previous.getResolvedUrl())) {
                urlCache.setOfflineAvailable(previous.isOfflineAvailable());
            }
            preferencesManager.addOrUpdateUrlCache(urlCache);
        } catch (Exception e) {
            Log.w(TAG, "URL not resolved: " + url, e);
        }
    }
}
