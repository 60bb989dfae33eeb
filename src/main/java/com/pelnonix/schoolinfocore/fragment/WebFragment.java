package com.pelnonix.schoolinfocore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.event.WebViewVideoFullscreenChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.interceptor.FillRequestHeaderInterceptor;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.service.TokenProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page inside the app. The page follows its own links, so back walks through them first
 * (MainActivity asks getWebView().canGoBack()). Resource links, mailto, tel and other non-web links
 * are handled as in every other web view of the app, by SiaWebViewClient. Pages on the app's own
 * server are requested with the headers the API gets: the user's access token and language.
 */
@EFragment(R.layout.fragment_web)
public class WebFragment extends ContentFragmentBase {

    @ViewById(R.id.webView)
    protected WebView webView;

    /**
     * With true, a full-screen video keeps the screen in portrait and the toolbar in place.
     */
    @FragmentArg
    protected boolean disableOrientationDetection;

    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected TokenProvider tokenProvider;
    @Bean
    protected AppThemeService appThemeService;

    private String url;
    /**
     * The page shown last, which a rebuilt view (back from another screen) opens again.
     */
    private String lastPageUrl;
    private boolean zoomable = true;
    /**
     * The headers handleUrl chose for the URL loadUrl loads next.
     */
    private Map<String, String> requestHeaders;

    /**
     * Opens the URL in a new web screen that joins the back stack. Outside the MainActivity (the
     * video tour, for example) the URL goes to an external app instead.
     */
    public static void openUrl(Activity activity, String title, String url) {
        if (activity instanceof MainActivity) {
            openUrl((MainActivity) activity, title, url, true);
        } else {
            Utils.openUrlInExternalApp(activity, url);
        }
    }

    /**
     * Opens the URL in a new web screen of the MainActivity. A null or empty URL opens nothing. This
     * is what WebService ends in, so it must not go back through WebService.
     */
    public static void openUrl(MainActivity activity, String title, String url, boolean addToBackStack) {
        if (activity == null || StringUtils.isNullOrWhiteSpace(url)) {
            return;
        }

        WebFragment fragment = WebFragment_.builder().build();
        fragment.setUrl(StringUtils.urlify(url));
        fragment.setTitle(title);
        activity.openFragment(fragment, addToBackStack);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /**
     * Set before the fragment is opened; it becomes the toolbar title like the title argument.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    protected void afterViewsWebFragment() {
        appThemeService.setAppBackground(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(zoomable);
        settings.setBuiltInZoomControls(zoomable);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebFragmentViewClient());
        webView.setWebChromeClient(new FullscreenVideoChromeClient());

        handleUrl(lastPageUrl != null ? lastPageUrl : url);
    }

    /**
     * Picks the request headers: the API's access token and language headers go only to the app's
     * own server, never to other sites.
     */
    @Background
    protected void handleUrl(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        Map<String, String> headers = new HashMap<>();
        if (isAppServerUrl(url)) {
            String accessToken = tokenProvider.getAccessToken();
            if (!StringUtils.isNullOrEmpty(accessToken)) {
                headers.put(FillRequestHeaderInterceptor.HEADER_AUTHORIZATION, "Bearer " + accessToken);
            }
            String language = preferencesManager.getSelectedLanguageGTranCode();
            if (!StringUtils.isNullOrEmpty(language)) {
                headers.put(FillRequestHeaderInterceptor.HEADER_LANGUAGE, language);
            }
        }
        requestHeaders = headers;

        loadUrl(url);
    }

    /**
     * Nothing loads once the view is gone.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void loadUrl(String url) {
        if (webView == null) {
            return;
        }

        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            webView.loadUrl(url, requestHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    private static boolean isAppServerUrl(String url) {
        return !StringUtils.isNullOrEmpty(ApiClient.CURRENT_BASE_URL) && url.startsWith(ApiClient.CURRENT_BASE_URL);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    /**
     * Web links stay in this view; the rest goes to SiaWebViewClient, which opens resources, mail,
     * calls and other apps' links.
     */
    private class WebFragmentViewClient extends WebViewClient {

        private final SiaWebViewClient linkHandler = new SiaWebViewClient(mainActivity, title, false, true);

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
                    && ResourceUrlParser.parseResourceUrl(url) == null) {
                // A link to the app's server is requested again with the headers.
                if (isAppServerUrl(url)) {
                    handleUrl(url);
                    return true;
                }
                return false;
            }
            return linkHandler.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            lastPageUrl = url;
            if (!paused) {
                ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            linkHandler.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Shows a page's full-screen video over the whole window. MainActivity hides its bars and lets
     * the screen rotate while it plays, unless orientation detection is disabled for this screen.
     */
    private class FullscreenVideoChromeClient extends WebChromeClient {

        private View videoView;
        private CustomViewCallback videoViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (videoView != null || mainActivity == null) {
                callback.onCustomViewHidden();
                return;
            }
            videoView = view;
            videoViewCallback = callback;

            ViewGroup decorView = (ViewGroup) mainActivity.getWindow().getDecorView();
            decorView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (!disableOrientationDetection) {
                Bus.post(new WebViewVideoFullscreenChangedEvent(true));
            }
        }

        @Override
        public void onHideCustomView() {
            if (videoView == null) {
                return;
            }
            if (mainActivity != null) {
                ((ViewGroup) mainActivity.getWindow().getDecorView()).removeView(videoView);
            }
            if (videoViewCallback != null) {
                videoViewCallback.onCustomViewHidden();
            }
            videoView = null;
            videoViewCallback = null;
            if (!disableOrientationDetection) {
                Bus.post(new WebViewVideoFullscreenChangedEvent(false));
            }
        }
    }
}
