package com.pelnonix.schoolinfocore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

/**
 * Common setup and loading of the web views that show the organization's HTML content (news,
 * events, contact bios, login help).
 */
public class WebViewHelper {

    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "UTF-8";

    private WebViewHelper() {
    }

    /**
     * JavaScript and DOM storage on, the page fitted to the view's width, zooming by gesture, and
     * a transparent background so the themed container shows through.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setSiaDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName(ENCODING);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Loads a complete HTML page. Relative links and images resolve against the content server the
     * app talks to.
     */
    public static void loadSiaContent(WebView webView, String html) {
        webView.loadDataWithBaseURL(ApiClient.CURRENT_BASE_URL, html, MIME_TYPE, ENCODING, null);
    }

    /**
     * Wraps an HTML fragment in the app's page template first.
     */
    public static void loadSiaContentWithWrapper(Context context, WebView webView, String html) {
        loadSiaContentWithWrapper(context, webView, html, null, null);
    }

    /**
     * @param styles    extra CSS for the page, or null
     * @param textColor CSS colour for the body text, such as "#333333", or null for the template's
     */
    public static void loadSiaContentWithWrapper(Context context, WebView webView, String html, String styles, String textColor) {
        String pageStyles = styles == null ? "" : styles;
        if (!StringUtils.isNullOrEmpty(textColor)) {
            pageStyles += "body { color: " + textColor + "; }";
        }

        loadSiaContent(webView, Utils.getHtmlWrapper(context, html, pageStyles, null));
    }
}
