/*
 * Shows one news item in a web view. The item arrives either through setNewsItem before views
 * exist or, when only the newsItemsId argument is given, through downloadNews. That method fetches
 * the online news list in the background, picks the node with the matching id and calls init
 * again. init marks the item read, applies the theme, shows the attachment button only when there
 * are attachments and a network, then builds and loads the HTML: an optional video player, the
 * body and inline image attachments. The button opens NewsItemAttachmentsFragment with this item's
 * attachments, and the lifecycle methods lock portrait orientation and fade the main background
 * out and back in.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsItemAttachment;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;
import com.pelnonix.schoolinfocore.web.VideoEnabledWebChromeClient;
import com.pelnonix.schoolinfocore.web.VideoEnabledWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jetbrains.annotations.NotNull;

@EFragment(R.layout.fragment_news_item_details)
public class NewsItemDetailsFragment extends ContentFragmentBase {
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected ShareDialogFactory shareDialogFactory;
    @Bean
    protected Toaster toaster;
    @Bean
    protected NewsItemReadTrackerService newsItemReadTrackerService;

    @ViewById(R.id.newsItemDetailsWebViewWrapper)
    protected SiaShadowLayout webViewWrapper;
    @ViewById(R.id.newsItemDetailsWebView)
    protected VideoEnabledWebView webView;
    @ViewById(R.id.newsItemDetailsAttachment)
    protected ImageButton attachmentButton;
    @ViewById(R.id.newsItemDetailsContainer)
    protected LinearLayout container;
    @ViewById(R.id.newsItemDetailsItemView)
    protected FrameLayout itemView;
    @ViewById(R.id.videoNotAvailableView)
    protected LinearLayout videoNotAvailableView;
    @ViewById(R.id.newsItemDetailsRandomSponsorBanner)
    protected RandomSponsorBannerView sponsorBanner;
    @ViewById(R.id.newsItemDetailsNonVideoContainer)
    protected LinearLayout nonVideoContainer;
    @ViewById(R.id.newsItemDetailsVideoContainer)
    protected FrameLayout videoContainer;

    /**
     * Read only when no item was set directly; with neither an item nor an id, init shows nothing.
     */
    @FragmentArg
    protected Integer newsItemsId;

    /**
     * Filled by setNewsItem or by downloadNews; init returns early while it is null.
     */
    private NewsDataNode newsItem;

    public void setNewsItem(NewsDataNode newsItem) {
        this.newsItem = newsItem;
    }

    @AfterViews
    protected void afterViewsNewsItemDetailsFragment() {
        init();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void init() {
        // Does nothing while the inherited paused flag is set.
        if (paused) {
            return;
        }

        if (newsItem == null) {
            // With only an id, a background fetch starts and calls init again once it finds the
            // item. Without an id, the screen stays empty.
            if (newsItemsId != null) {
                downloadNews();
            }

            return;
        }
        newsItemReadTrackerService.addReadNewsItemId(newsItem.getNodeId());
        appThemeService.setTheme(webViewWrapper);

        setToolBarTitle(newsItem.getTitle());

        // Uses the same attachments-plus-network condition as getImageAttachmentsHtmlPart, so the
        // button and the inline images appear together.
        if (newsItem.hasAttachments() && networkCheckerService.hasNetwork()) {
            Utils.drawColorOverlay(attachmentButton, organizationManager.getAppTheme().getButtonColor());
            attachmentButton.setVisibility(View.VISIBLE);
        } else {
            attachmentButton.setVisibility(View.GONE);
        }

        initWebView();
        sponsorBanner.loadNextSponsor();

        // Hides the progress indicator that downloadNews shows before fetching.
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Plain articles load from cache and use the network only for missing resources; the video
        // branch switches caching off.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoContainer, videoContainer, null, webView));
        webView.setWebViewClient(new SiaWebViewClient(mainActivity, getString(R.string.News), newsItem.isOpenLinksInBrowser(), true));

        String newsHtml;
        // A null or empty video id selects the plain page. Otherwise a player element and its
        // setup script are placed before the body.
        if (StringUtils.isNullOrEmpty(newsItem.getVideoId())) {
            newsHtml = Utils.getHtmlWrapper(mainActivity, newsItem.getBodyHtml() + getImageAttachmentsHtmlPart(newsItem));
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setAppCacheEnabled(false);

            String videoHtml = "<div id=\"sia-video-player\"></div>" +
                    "<script type=\"text/javaScript\">" +
                    "var playerInstance = jwplayer(\"sia-video-player\");" +
                    "playerInstance.setup({" +
                    "    file: \"https://cdn.jwplayer.com/manifests/%s.m3u8\"," +
                    "    mediaid: \"%s\"" +
                    "});</script>";
            // Both placeholders take the same video id, once in the manifest path and once as the
            // media id. For id "abc", both %s become "abc".
            videoHtml = String.format(videoHtml, newsItem.getVideoId(), newsItem.getVideoId());
            videoHtml += newsItem.getBodyHtml() + getImageAttachmentsHtmlPart(newsItem);

            // The extra wrapper arguments add a margin rule for the player element and the script
            // tag that loads the player library.
            newsHtml = Utils.getHtmlWrapper(mainActivity, videoHtml,
                    "#sia-video-player{margin-bottom:5px;}",
                    "<script src=\"https://cdn.jwplayer.com/libraries/YOUR_PLAYER_ID.js\"></script>"
            );
        }

        WebViewHelper.setSiaDefaults(webView);
        WebViewHelper.loadSiaContent(webView, newsHtml);
    }

    private String getImageAttachmentsHtmlPart(NewsDataNode newsDataNode) {
        // Returns an empty string for a null node, no attachments or no network, so the page never
        // embeds images that cannot load.
        if (newsDataNode == null || !newsDataNode.hasAttachments() || !networkCheckerService.hasNetwork()) {
            return "";
        }

        StringBuilder imageAttachmentsHtml = new StringBuilder();
        for (NewsItemAttachment attachment : newsDataNode.getAttachments()) {
            // Non-image attachments are not embedded; they remain reachable through the
            // attachments list.
            if (!attachment.getIsImage()) {
                continue;
            }

            // Each image is preceded by a line break, so two images give a break, an image, a
            // break and an image after the body.
            imageAttachmentsHtml.append("<br/>");
            imageAttachmentsHtml.append(Utils.createImageTag(mainActivity, attachment.getDownloadUrl()));
        }

        return imageAttachmentsHtml.toString();
    }

    @Background
    protected void downloadNews() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // Runs on a background thread, so the network fetch does not block the UI.
        ContentOnlineResult<NewsDataNode> result = contentManager.getNewsOnline();

        // With no result or no items, the spinner is hidden and the screen stays empty.
        if (result == null || result.getItems() == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        for (NewsDataNode item : result.getItems()) {
            // newsItemsId is not null here, because init only starts downloadNews after checking
            // it.
            if (item.getNodeId() != newsItemsId.intValue()) {
                continue;
            }

            this.newsItem = item;
            init();
        }

        // No node matched, so init never ran to hide the progress indicator; it is hidden here
        // instead.
        if (this.newsItem == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
    }

    @Click(R.id.newsItemDetailsAttachment)
    protected void newsItemDetailsAttachmentClick() {
        // The attachments are handed to the new fragment directly rather than through its argument
        // bundle.
        NewsItemAttachmentsFragment fragment = NewsItemAttachmentsFragment_.builder().build();
        fragment.setAttachments(newsItem.getAttachments());
        mainActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("NewsItemAttachments_" + newsItem.getNodeId())
                .commit();
    }

    @Override
    public void onResume() {
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        // Fades the main background out while this screen is shown; onDetach fades it back in.
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onResume();
    }

    @Override
    public void onPause() {
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // If the app settings changed while this screen was open, the app restarts when the user
        // leaves it.
        if (mainActivity.isNeedUpdateAppSettings()) {
            mainActivity.restartApp();
        }

        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the fade-out posted in onResume and restores the main background.
        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }

    @OptionsItem(R.id.actionShareNewsItem)
    protected void actionShareNewsItemSelected() {
        // Shares the loaded item; newsItem is null until init or downloadNews has supplied it.
        shareDialogFactory.showShareDialogFor(newsItem);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_item_details, menu);
        // Icons are themed after inflating, so the share action matches the app theme.
        appThemeService.setToolbarMenuIcons(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        // Tells the base class that this screen contributes the share menu inflated in
        // onCreateOptionsMenu.
        return true;
    }
}
