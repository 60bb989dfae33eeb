package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;
import com.pelnonix.schoolinfocore.web.WebService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows one information page, found by infoPageId among the organization's info pages, as a web
 * page styled with the app's page template and the info page style sheet from the assets. New info
 * pages from the server show the page again. Web links open in a new web screen, or in the browser
 * when the organization opens all links there.
 */
@EFragment(R.layout.fragment_info_page)
public class InfoPageFragment extends ContentFragmentBase {

    private static final String CSS_FILE_NAME = "info_page.css";

    @FragmentArg
    protected int infoPageId;

    @ViewById(R.id.infoPageWebView)
    protected WebView infoPageWebView;

    @Bean
    protected ContentManager contentManager;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected Toaster toaster;
    @Bean
    protected WebService webService;

    @AfterViews
    protected void infoPageFragmentAfterViews() {
        WebViewHelper.setSiaDefaults(infoPageWebView);

        // Resource links, mail and phone links go the way of every content web view of the app.
        final SiaWebViewClient linkHandler = new SiaWebViewClient(mainActivity, title, false, true);
        infoPageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
                        && ResourceUrlParser.parseResourceUrl(url) == null) {
                    openWebLink(url);
                    return true;
                }
                return linkHandler.shouldOverrideUrlLoading(view, url);
            }
        });

        createHtml(CSS_FILE_NAME);
    }

    private void openWebLink(String url) {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        if (organizationManager.getAppSettings() != null && organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
            Utils.openUrlInExternalApp(mainActivity, url);
        } else {
            webService.openUrlInApp(url, title, true, true);
        }
    }

    /**
     * Looks the page up in the stored info pages (which may ask the server for newer ones) and builds
     * the whole HTML page. A page that is missing or empty leaves the view blank with a toast.
     */
    @Background
    protected void createHtml(String cssFileName) {
        showPage(contentManager.getInfoPages(false), cssFileName);
    }

    private void showPage(List<InfoPageDataNode> infoPages, String cssFileName) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        InfoPageDataNode infoPage = DataNodeUtils.getDataNodeById(infoPages, infoPageId);
        if (infoPage == null || StringUtils.isNullOrWhiteSpace(infoPage.getBodyHtml())) {
            toaster.showToast(R.string.no_content);
            return;
        }

        // The exact text target="_blank" is dropped, so links reach the web view client instead of
        // asking for a new window.
        String body = infoPage.getBodyHtml().replace("target=\"_blank\"", "");
        loadInfoPageToWebView(Utils.getHtmlWrapper(context, body, readAsset(context, cssFileName), null));
    }

    /**
     * The style sheet's text, or null when the asset can't be read.
     */
    private static String readAsset(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nothing is shown once the view is gone.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void loadInfoPageToWebView(String htmlData) {
        if (infoPageWebView == null) {
            return;
        }
        WebViewHelper.loadSiaContent(infoPageWebView, htmlData);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class. It runs on the posting
     * thread; the page is shown only while this screen has its view.
     */
    @Subscribe
    public void onInfoPagesChanged(InfoPagesChangedEvent event) {
        if (infoPageWebView == null) {
            return;
        }
        showPage(event.getItems(), CSS_FILE_NAME);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
