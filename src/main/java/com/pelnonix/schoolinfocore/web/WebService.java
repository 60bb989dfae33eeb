package com.pelnonix.schoolinfocore.web;

import android.content.Context;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Opens a URL in a screen of the app. A URL that UrlCacheService has found to lead to a PDF opens
 * in PDFViewerFragment at the address it resolved to (where PDFViewerFragment finds its UrlCache
 * entry again); any other URL opens in a WebFragment. Both are screens of the MainActivity, which
 * must be the root context; from any other context nothing opens.
 */
@EBean
public class WebService {

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * No title, added to the back stack, URL cache consulted.
     */
    public void openUrlInApp(String url) {
        openUrlInApp(url, null, true, false);
    }

    public void openUrlInApp(String url, String title, boolean addToBackStack) {
        openUrlInApp(url, title, addToBackStack, false);
    }

    public void openUrlInApp(String url, boolean addToBackStack, boolean skipUrlCache) {
        openUrlInApp(url, null, addToBackStack, skipUrlCache);
    }

    /**
     * With skipUrlCache the URL always opens in a WebFragment, as for links followed inside a web
     * page or a PDF. A null or empty URL opens nothing.
     */
    public void openUrlInApp(String url, String title, boolean addToBackStack, boolean skipUrlCache) {
        if (StringUtils.isNullOrEmpty(url) || !(context instanceof MainActivity)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) context;

        if (!skipUrlCache) {
            UrlCache urlCache = preferencesManager.getUrlCache(url);
            if (urlCache != null && UrlCacheService.isPdf(urlCache)) {
                PDFViewerFragment fragment = PDFViewerFragment_.builder()
                        .title(title)
                        .pdfUrl(urlCache.getResolvedUrl())
                        .build();
                mainActivity.openFragment(fragment, addToBackStack);
                return;
            }
        }

        WebFragment.openUrl(mainActivity, title, url, addToBackStack);
    }
}
