/*
 * Shows the organization's news feed as a paged list with pull-to-refresh and a sponsor banner,
 * and can open one targeted news item in a details fragment. After injection the adapter loads its
 * items; after the views are bound, the refresh, click and load-more handlers are attached.
 * Load-more fetches further pages through the API client, with nextPageIndex tracking the next
 * page. Bus events stop the spinner, report up-to-date content or replace the first page, and the
 * refresh and news-change events reset paging. A targeted item is fetched in the background, with
 * a cache fallback and a retry dialog.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.SingleNewsItemClient;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@EFragment(R.layout.fragment_news)
public class NewsFragment extends ContentFragmentBase {
    @ViewById(R.id.newsListView)
    protected RecyclerView newsListView;
    @ViewById(R.id.newsRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.newsSponsorBanner)
    protected RandomSponsorBannerView sponsorBanner;

    @Bean protected NewsItemAdapter newsItemAdapter;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected ContentManager contentManager;
    @Bean protected ApiClient apiClient;
    @Bean protected AppThemeService appThemeService;
    @Bean protected Toaster toaster;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected SingleNewsItemClient singleNewsItemClient;
    @Bean protected NewsItemReadTrackerService newsItemReadTrackerService;

    /**
     * Page to request on the next load-more. It starts at 2 and is reset to 2 after a refresh or a
     * news change; -1 means an empty page came back, so no more pages are fetched.
     */
    private int nextPageIndex = 2;
    /**
     * Set when a targeted item's details are opened, so that the next onResume reloads the adapter
     * once and then clears it.
     */
    private boolean openedFromNotification;
    /**
     * Built on the first failure and kept, so later failures show the same dialog again instead of
     * stacking new ones.
     */
    private MaterialDialog newsItemRetryDialog = null;
    /**
     * Id of a single news item to open, read from the fragment arguments; it is cleared once the
     * item is shown or reported deleted.
     */
    @FragmentArg protected Integer newsId;


    @AfterInject
    protected void afterInjectNewsFragment() {
        // Item loading starts as soon as the beans are injected, before any view exists.
        newsItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsNewsFragment() {
        setupNewsList();

        sponsorBanner.loadNextSponsor();
    }

    private void setupNewsList() {
        final NewsFragment fragment = this;

        // A targeted item is looked up in the background while the list setup below continues.
        if (newsId != null) {
            findAndShowNewsItem();
        }

        refreshLayout.setOnRefreshListener(() -> {
            // Without a network the spinner is stopped at once and a snackbar explains why; with
            // one, the spinner keeps running until onContentRefreshCompleted stops it.
            if (fragment.networkCheckerService.hasNetwork()) {
                fragment.newsItemAdapter.checkForNewContent();
            } else {
                fragment.refreshLayout.setRefreshing(false);
                Snackbar.make(fragment.refreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG)
                        .show();
            }
        });
        appThemeService.setRefreshLayoutTheme(refreshLayout);

        newsListView.setVisibility(View.VISIBLE);
        newsItemAdapter.setSiaCellClickListener((model, sender) -> {
            NewsDataNode newsDataNode = (NewsDataNode)model;
            // The item is marked read both on the model and in the tracker so the cell updates
            // right away; the top-right image stays only on pinned items.
            newsDataNode.setRead(true);
            if (!newsDataNode.isPinned()) {
                sender.hideTopRightImage();
            }
            sender.setHeaderText(newsDataNode.getTitle(), 0);
            fragment.newsItemReadTrackerService.addReadNewsItemId(newsDataNode.getNodeId());
            // A node id of 0 opens the My Alerts tabs instead of a news article.
            if (newsDataNode.getNodeId() == 0) {
                String title = sender.getContext().getString(R.string.My_Alerts);
                MyAlertsTabsFragment myAlerts = MyAlertsTabsFragment_.builder().title(title).build();
                fragment.mainActivity.openFragment(myAlerts);
            } else {
                // Items with a link open in an external app. If that throws, the exception is
                // swallowed and the in-app details are shown instead.
                boolean shouldOpenUrlExternally = !StringUtils.isNullOrEmpty(newsDataNode.getLink());
                if (shouldOpenUrlExternally) {
                    try {
                        Utils.openUrlInExternalApp(fragment.mainActivity, newsDataNode.getLink());
                        return;
                    } catch (Exception ex) {
                        // Swallow it
                    }
                }
                fragment.openNewsItemDetails(newsDataNode);
            }
        });

        // A divider is only added when the theme defines a separator color.
        if (organizationManager.getAppTheme().getListSeparatorColor() != null) {
            newsListView.addItemDecoration(new SimpleDividerItemDecoration(mainActivity, organizationManager.getAppTheme().getListSeparatorColor()));
        }

        newsItemAdapter.initAdapter(newsListView);

        // Load-more is wired only if a network is available while the list is set up; otherwise
        // paging stays off for this view.
        if (!networkCheckerService.hasNetwork()) {
            newsItemAdapter.disableLoadMore();
        } else {
            newsItemAdapter.enableLoadMore(() -> fragment.loadNextNewsPage());
        }
    }

    private void loadNextNewsPage() {
        // A value of -1 means an empty page was already received, so no further requests are made.
        if (nextPageIndex == -1)
            return;

        apiClient.instance().getNewsPage(organizationManager.getCurrentOrgId(), nextPageIndex)
                .enqueue(new SimpleCallback<NewsDataNodePage>() {
                    @Override
                    public void success(retrofit2.Response<NewsDataNodePage> response) {
                        NewsDataNodePage page = response.body();
                        // A success with no body changes nothing, so the same page is requested
                        // next time.
                        if (page == null) return;

                        // Example: starting at 2, a page with items is appended and the index
                        // becomes 3. An empty or null item list turns load-more off and sets the
                        // index to -1.
                        if (page.getItems() != null && page.getItems().size() > 0) {
                            if (newsItemAdapter != null) {
                                newsItemAdapter.loadMoreCompleted(page.getItems());
                            }
                            nextPageIndex++;
                        } else {
                            if (newsItemAdapter != null) {
                                newsItemAdapter.disableLoadMore();
                            }
                            nextPageIndex = -1;
                        }
                    }

                    @Override
                    public void error(retrofit2.Response<?> response, String errorMessage, Throwable error) {
                    }
                });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered here and unregistered in onDestroy, so events can arrive
        // while no view exists; the handlers that touch views check refreshLayout for null first.
        Bus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list once after findAndShowNewsItem has opened a targeted item's details.
        if (newsItemAdapter != null && openedFromNotification) {
            openedFromNotification = false;
            newsItemAdapter.loadItems();
        }
        // News is marked as seen for the current organization on every resume and again on
        // destroy.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.NEWS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
        if (newsItemAdapter != null) {
            newsItemAdapter.onDestroy();
        }
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.NEWS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        // Only refreshes of news content count here; completion stops the spinner and restarts
        // paging at page 2.
        if (refreshLayout != null && event.getContentClass() == NewsDataNode.class) {
            refreshLayout.setRefreshing(false);
            nextPageIndex = 2;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        if (refreshLayout != null && event.getContentClass() == NewsDataNode.class) {
            Snackbar.make(refreshLayout, R.string.content_up_to_date_message, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        // While paused, the update is dropped. Otherwise the first page is replaced with the
        // event's items and paging restarts from page 2.
        if (paused) {
            return;
        }
        newsItemAdapter.refreshFirstPage(event.getItems());
        nextPageIndex = 2;
    }


    @SuppressWarnings("ConstantConditions")
    @Background
    protected void findAndShowNewsItem() {
        if (newsId == null) return;

        // Loading mode is entered here and exited in the finally block, whatever path the lookup
        // takes.
        mainActivity.enterLoadingMode(R.string.loading_notification);

        try {
            Response<NewsDataNode> response = null;
            int attemptCount = 0;
            NewsDataNode newsDataNode = null;
            // At most two attempts are made. When the call throws, response keeps its value from
            // the previous attempt, which is null on the first attempt.
            do {
                try {
                    response = singleNewsItemClient.instance().getSingleNewsItem(organizationManager.getCurrentOrgId(), newsId).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Swallow it
                }

                if (response != null) {
                    // A 404 ends the loop at once without a cache lookup, which leads to the
                    // deleted-item toast below.
                    if (response.code() == 404) {
                        break;
                    }

                    if (response.isSuccessful()) {
                        newsDataNode = response.body();
                    }

                    // fall back to the cached news item when the response carries none
                    if (newsDataNode == null) {
                        List<NewsDataNode> newsItems = contentManager.getNews(false, false);
                        if (newsItems != null) {
                            for (NewsDataNode item : newsItems) {
                                if (item.getNodeId() == newsId) {
                                    newsDataNode = item;
                                    break;
                                }
                            }
                        }
                    }

                    // Pauses 200 ms whenever a response came back without an item, including after
                    // the last attempt.
                    if (newsDataNode == null) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                attemptCount++;

            } while (newsDataNode == null && attemptCount < 2);

            // On success the details open, the list reloads and newsId is cleared so the item is
            // not opened again; openedFromNotification makes the next resume reload the list too.
            if (newsDataNode != null) {
                openedFromNotification = true;
                openNewsItemDetails(newsDataNode);
                newsItemAdapter.loadItems();
                this.newsId = null;
            } else if (response.code() == 404) {
                this.newsId = null;
                mainActivity.hideProgress();
                toaster.showToast(R.string.news_item_deleted);
            } else {
                // Any other outcome, including an exception thrown anywhere above, offers a retry
                // through the dialog.
                showNewsRetryDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showNewsRetryDialog();
        } finally {
            mainActivity.exitLoadingMode();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNewsRetryDialog() {
        // The icon is tinted with the navbar color. Retry reruns the background lookup, and
        // Dismiss only hides the dialog, which is kept for reuse.
        if (newsItemRetryDialog == null) {
            int navColor = appThemeService.getCurrentAppTheme().getNavbarColor();
            final Drawable icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_cached_white_24);
            ImageUtils.setColorFilter(icon, navColor);
            final NewsFragment fragment = this;
            newsItemRetryDialog = new MaterialDialog.Builder(mainActivity)
                    .cancelable(true)
                    .icon(icon)
                    .title(R.string.oops)
                    .content(getString(R.string.cant_refresh_newsfeed_this_time))
                    .positiveText(R.string.retry)
                    .negativeText(R.string.dismiss)
                    .positiveColor(navColor)
                    .negativeColor(navColor)
                    .onPositive((dialog, which) -> fragment.findAndShowNewsItem())
                    .onNegative((dialog, which) -> fragment.newsItemRetryDialog.dismiss())
                    .build();
            newsItemRetryDialog.show();
        } else if (!newsItemRetryDialog.isShowing()) {
            newsItemRetryDialog.show();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void openNewsItemDetails(NewsDataNode newsDataNode) {
        if (newsDataNode == null)
            return;
        // The details fragment receives both the id, as an argument, and the already loaded item;
        // it opens with a back button.
        boolean withBackButton = true;
        NewsItemDetailsFragment fragment = NewsItemDetailsFragment_
                .builder()
                .newsItemsId(newsDataNode.getNodeId())
                .build();
        fragment.setNewsItem(newsDataNode);

        mainActivity.openFragment(fragment, withBackButton);
    }
}
