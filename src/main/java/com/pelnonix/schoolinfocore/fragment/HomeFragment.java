/*
 * Builds and runs the home screen. Depending on the app theme, it shows either a grid menu (paged
 * or vertical) or a news list with pull-to-refresh and paging. Above that sits a slider header,
 * filled from announcements or from cached newsfeed slides, plus a daily message line and either a
 * sponsor banner or a bottom bar. Setup runs in two steps: afterInjectHomeFragment before the
 * views exist, then afterViewsHomeFragment once they are bound. The second step also walks the
 * user through onboarding in order: help overlay, then My Schools overlay, then role selector.
 * Event-bus subscriptions, registered in onResume and removed in onPause, update the slides, daily
 * message, news page and refresh spinner. The paging index and the header collapse flags are state
 * shared across these callbacks.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.adapter.MenuPagerAdapter;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.adapter.VerticalGridMenuAdapter;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.animation.ZoomOutPageTransformer;
import com.pelnonix.schoolinfocore.event.AppIconChangedEvent;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.NavigationDrawerOpenedEvent;
import com.pelnonix.schoolinfocore.event.NewsfeedSlidesChangedEvent;
import com.pelnonix.schoolinfocore.event.NoHomeHeaderAvailableEvent;
import com.pelnonix.schoolinfocore.event.content.AbDaysChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.gesture.SwipeGestureListener;
import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncement;
import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserProfileModel;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.Slide;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppReloadService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.LoginType;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ReachService;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.SingleNewsItemClient;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AppIconChangedDialogContentView;
import com.pelnonix.schoolinfocore.view.AppIconChangedDialogContentView_;
import com.pelnonix.schoolinfocore.view.HelpOverlayDialog;
import com.pelnonix.schoolinfocore.view.NewsfeedSliderHeader;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaBottomBar;
import com.pelnonix.schoolinfocore.view.SwipeableRelativeLayout;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;
import com.pelnonix.schoolinfocore.web.UrlCacheService;
import com.pelnonix.schoolinfocore.widget.SiaGridView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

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
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Background methods run off the main thread, and UiThread methods with REUSE run directly when
 * already on the main thread or are posted to it otherwise. The ViewById fields are only set once
 * the layout is bound, so code that may run earlier checks them for null.
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends ContentFragmentBase {

    @ViewById(R.id.abDayText)
    protected TextView abDayText;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected NewsItemAdapter newsItemAdapter;

    @Bean
    protected ReachService reachService;

    @ViewById(R.id.homeBottomContainer)
    protected LinearLayout bottomContainer;

    @ViewById(R.id.homeContentContainer)
    protected LinearLayout contentContainer;

    @ViewById(R.id.menuPager)
    protected ViewPager menuPager;

    @ViewById(R.id.menuPagerIndicator)
    protected CircleIndicator menuPagerIndicator;

    @ViewById(R.id.menuVerticalGrid)
    protected SiaGridView menuVerticalGrid;

    @ViewById(R.id.newsFeedBottomBar)
    protected SiaBottomBar newsFeedBottomBar;

    @ViewById(R.id.homeFragmentContainer)
    protected SwipeableRelativeLayout homeContainer;

    @ViewById(R.id.homeNewsList)
    protected RecyclerView newsListView;

    @ViewById(R.id.homeSponsorBanner)
    protected RandomSponsorBannerView sponsorBanner;

    @ViewById(R.id.newsFeedSliderHeader)
    protected NewsfeedSliderHeader sliderHeader;

    @ViewById(R.id.homeRefreshLayout)
    protected SwipeRefreshLayout newsRefreshLayout;

    /**
     * A null value means there is nothing to open, and -1 opens the supply lists. Any other value
     * is a news node id, opened on first view and then set back to null so it is not opened again.
     */
    @FragmentArg
    protected Integer newsId;

    @Bean
    protected ReachUrlService reachUrlService;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected VerticalGridMenuAdapter verticalGridMenuAdapter;

    @Bean
    protected AppReloadService appReloadService;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected AppIconService appIconService;

    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;

    @Bean
    protected NewsItemReadTrackerService newsItemReadTrackerService;

    @Bean
    protected SingleNewsItemClient singleNewsItemClient;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected RoleService roleService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected UrlCacheService urlCacheService;

    @Bean
    protected Toaster toaster;

    /**
     * Captured in onAttach and used only as the context for the intent that starts the
     * organization selector.
     */
    private Activity activity;

    /**
     * Each help overlay dismisses and replaces the previous one, so at most one overlay is held at
     * a time.
     */
    private HelpOverlayDialog helpOverlayDialog = null;

    /**
     * The role selector, app icon and news retry dialogs are each built once on first need; later
     * requests only call show() again if the dialog is not already showing.
     */
    private MaterialDialog roleSelectorDialog = null;
    private MaterialDialog appIconChangedDialog = null;
    private MaterialDialog newsItemRetryDialog = null;

    /**
     * Written by fetchReachData on a background thread or by getSlides on the caller's thread, and
     * read by setupHeader on the main thread.
     */
    private List<Slide> slides;
    /**
     * True when there is at least one slide or a newsfeed header image is set, and cleared by
     * NoHomeHeaderAvailableEvent; animateHeader does nothing while it is false.
     */
    private boolean hasHeader;
    /**
     * Set while a collapse or expand animation runs, so swipes during the 400 ms animation are
     * ignored.
     */
    private boolean isHeaderAnimating = false;
    /**
     * Initialised in afterViewsHomeFragment from the header's alpha (0 means collapsed), then
     * flipped only in the animation end callbacks.
     */
    private boolean isHeaderCollapsed = false;
    /**
     * Measured in a post() after the header is bound, because the measured height is only valid
     * after a layout pass; it is the distance the header and content move.
     */
    private int headerHeight;
    /**
     * Set when a news item from the fragment argument has been opened, so that the next onResume
     * reloads the news list exactly once.
     */
    private boolean openedFromNotification;

    /**
     * Holds the next news page to request when the user scrolls to the end. It starts at 2 and is
     * reset to 2 whenever the first page is replaced or refreshed; -1 means the server returned an
     * empty page and no more pages are requested.
     */
    private int nextPageIndex = 2;

    @AfterInject
    protected void afterInjectHomeFragment() {
        // checkRole is a Background method, so this call returns at once and the role check
        // finishes later, possibly reloading the app.
        checkRole();
        urlCacheService.cacheAppUrls();
        mainActivity.enableMenu();

        // The news items are loaded only in list mode; if the settings or theme are missing, the
        // chain stops and nothing is loaded yet.
        if (organizationManager != null
                && organizationManager.getAppSettings() != null
                && organizationManager.getAppSettings().getAppTheme() != null
                && !organizationManager.getAppSettings().getAppTheme().isUseGridMenu()) {

            newsItemAdapter.loadItems();
        }
    }

    /**
     * Reads the cached AB days off the main thread; setupAbDay then moves to the UI thread itself.
     */
    @Background
    protected void loadAbDayText() {
        setupAbDay(contentManager.getAbDays(false));
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread; setupAbDay handles the
     * switch to the main thread.
     */
    @Subscribe
    public void onAbDaysChanged(AbDaysChangedEvent event) {
        setupAbDay(event.getItems());
    }

    /**
     * Because the event is sticky, it is delivered on Bus.register in onResume even if it was
     * posted earlier. Removing it first means each icon change shows the dialog only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAppIconChanged(AppIconChangedEvent event) {
        Bus.removeStickyEvent(AppIconChangedEvent.class);

        Integer currentAppIconResourceId = appIconService.getCurrentAppIconResourceId();

        // A null resource id means there is no current icon to show, so no dialog is built.
        if (currentAppIconResourceId == null) {
            return;
        }

        if (appIconChangedDialog == null) {
            // The button uses whichever of the navbar color and navbar text color DisplayUtils
            // picks as darker, so it shows up against the dialog.
            int buttonColor = DisplayUtils.chooseTheDarkerColor(organizationManager.getAppTheme().getNavbarColor(), organizationManager.getAppTheme().getNavbarTextColor());
            AppIconChangedDialogContentView appIconChangedDialogContentView = AppIconChangedDialogContentView_.build(mainActivity);
            appIconChangedDialogContentView.bind(currentAppIconResourceId);
            appIconChangedDialog = new MaterialDialog.Builder(mainActivity)
                    .cancelable(true)
                    .customView(appIconChangedDialogContentView, false)
                    .positiveText(R.string.Ok)
                    .positiveColor(buttonColor)
                    .onPositive((dialog, which) -> appIconChangedDialog.dismiss())
                    .build();
            appIconChangedDialog.show();
        } else {
            if (!appIconChangedDialog.isShowing()) {
                appIconChangedDialog.show();
            }
        }
    }

    /**
     * Shows the message of the first entry dated today and hides the view when no entry matches.
     * It returns early when called before the view is bound or with no list.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupAbDay(List<AbDayDataNode> items) {
        if (items == null || abDayText == null) {
            return;
        }

        DateTime now = DateTime.now();

        for (AbDayDataNode abDay : items) {
            DateTime abDayTime = abDay.getDate();
            // Only the year, month and day fields are compared, so the time of day does not
            // matter; an entry at 02:00 today still matches at 23:00. Null dates are skipped.
            if (abDayTime != null &&
                    abDayTime.getYear() == now.getYear() &&
                    abDayTime.getMonthOfYear() == now.getMonthOfYear() &&
                    abDayTime.getDayOfMonth() == now.getDayOfMonth()) {
                AppTheme theme = organizationManager.getAppTheme();
                abDayText.setTextColor(theme.getDailyMessageTextColor());
                abDayText.setBackgroundColor(theme.getDailyMessageBackgroundColor());
                abDayText.setText(abDay.getMessage());
                abDayText.setVisibility(View.VISIBLE);
                // You have to do that to have marquee effect
                abDayText.setSelected(true);
                return;
            }
        }

        abDayText.setVisibility(View.GONE);
    }

    @Background
    protected void fetchReachData() {
        // This is a blocking call, which is why the method is a Background one.
        List<RMAnnouncement> announcements = reachService.getAnnouncements();

        // The field is assigned here on the background thread, before setupHeader posts to the UI
        // thread to read it.
        slides = getSlidesFromAnnouncements(announcements);

        setupHeader();
    }

    /**
     * Turns each slide node into a Slide in the same order. A null input gives an empty list,
     * never null, so setupHeader's size check is enough.
     */
    private List<Slide> getSlides(List<NewsfeedSlideDataNode> announcements) {
        List<Slide> slides = new ArrayList<>();
        if (announcements != null) {
            slides = new ArrayList<>();
            for (NewsfeedSlideDataNode announcement : announcements) {
                slides.add(new Slide(announcement));
            }
        }
        return slides;
    }

    /**
     * Like getSlides, but keeps only announcements whose canShow() is true and passes each one the
     * reach settings. It relies on the app settings being loaded.
     */
    private List<Slide> getSlidesFromAnnouncements(List<RMAnnouncement> announcements) {
        List<Slide> slides = new ArrayList<>();
        if (announcements != null) {
            slides = new ArrayList<>();
            for (RMAnnouncement announcement : announcements) {
                if (announcement.canShow()) {
                    slides.add(new Slide(announcement, organizationManager.getAppSettings().getReachSettings()));
                }
            }
        }
        return slides;
    }

    /**
     * Keeps the locally stored role in step with the role in the server profile for the current
     * organization. It is skipped when there is no login, no network, or no stored role (-1).
     */
    @Background
    protected void checkRole() {
        int currentRoleId = preferencesManager.getCurrentRoleId(organizationManager.getCurrentOrgId());

        if (deploymentConfiguration.getLoginType() == LoginType.NONE
                || !networkCheckerService.hasNetwork()
                || currentRoleId == -1) {
            return;
        }

        UserProfileModel profile = userProfileService.getLatestUserProfile();
        if (profile == null) return;

        List<ConnectedOrganizationModel> connectedOrganizations = profile.getConnectedOrganizations();
        if (connectedOrganizations == null) return;

        for (ConnectedOrganizationModel connectedOrganization : connectedOrganizations) {
            // On the first connected entry for the current organization whose role differs from
            // the stored one, the new role is saved and the whole app is reloaded so the new role
            // takes effect; matching roles cause no reload.
            if (connectedOrganization.getOrgId() == organizationManager.getCurrentOrgId()
                    && connectedOrganization.getRoleId() != currentRoleId) {
                preferencesManager.setCurrentRoleId(organizationManager.getCurrentOrgId(), connectedOrganization.getRoleId());
                // Reload the app with the updated role.
                appReloadService.reloadApp(mainActivity);
                break;
            }
        }
    }

    @AfterViews
    protected void afterViewsHomeFragment() {
        // If the fragment is paused or any view failed to bind, the whole setup is skipped,
        // including hideProgress.
        if (paused                      ||
                homeContainer == null    ||
                contentContainer == null ||
                menuPager == null        ||
                menuPagerIndicator == null ||
                menuVerticalGrid == null ||
                newsListView == null     ||
                newsRefreshLayout == null ||
                sliderHeader == null     ||
                abDayText == null        ||
                newsFeedBottomBar == null ||
                bottomContainer == null ||
                sponsorBanner == null) {
            return;
        }

        // Onboarding runs as a chain: the help overlay's tap handler continues to the My Schools
        // step or the role selector. Opening the drawer here works because the drawer-opened event
        // then shows the My Schools overlay.
        if (!preferencesManager.isHelpOverlayLearned()) {
            showHelpOverlay();
        } else if (!preferencesManager.isMySchoolsHelpLearned() && shouldShowMySchoolsOverlay()) {
            // Open the drawer so the My Schools overlay gets shown
            homeContainer.postDelayed(() -> mainActivity.getNavigationDrawerFragment().openDrawer(), 1000);
        } else {
            showRoleSelectorDialogIfNeeded();
        }

        // With grid menu on, the item is opened in NewsFragment and the method returns at once, so
        // the menu, header, title and hideProgress steps below do not run in that case.
        if (newsId != null) {

            if (newsId == -1) {
                String title = mainActivity.getString(R.string.Supply_Lists);

                SupplyListsFragment fragment = SupplyListsFragment_.builder().title(title).build();
                mainActivity.openFragment(fragment);
            } else {
                if (organizationManager.getAppTheme().isUseGridMenu()) {
                    String newsfeedTitle = organizationManager.getTitleForAppFunction(AppSystemFunction.Newsfeed);
                    String title = StringUtils.isNullOrEmpty(newsfeedTitle) ? getString(R.string.News) : newsfeedTitle;

                    NewsFragment fragment = NewsFragment_.builder()
                            .title(title)
                            .newsId(newsId)
                            .build();
                    mainActivity.openFragment(fragment);
                    newsId = null;
                    return;
                } else {
                    // In list mode the item is fetched in the background while the rest of the
                    // screen is set up.
                    findAndShowNewsItem();
                }
            }
        }

        Bus.post(new FadeInMainBackgroundOpacityEvent());

        AppTheme theme = organizationManager.getAppTheme();
        if (theme.isUseGridMenu()) {
            setupGridMenu(theme);
        } else {
            setupNewsList();
        }

        setupSliderHeader();

        // A header whose alpha is already 0 is treated as collapsed, so the first swipe expands it
        // instead of trying to collapse it again.
        isHeaderCollapsed = sliderHeader.getAlpha() == 0;

        setToolBarTitle(organizationManager.getHomeTitle(mainActivity));

        // An org id of 0 is taken to mean the settings are not loaded yet. They are downloaded in
        // the background, and the header and bottom bar are set up afterwards.
        if (organizationManager.getAppSettings() != null && organizationManager.getAppSettings().getOrgId() != 0) {
            setupHeaderAndBottomBar();
        } else {
            downloadAppOptions();
        }

        mainActivity.hideProgress();
    }

    /**
     * When reach is enabled, fetchReachData loads the slides and calls setupHeader itself.
     * Otherwise the cached newsfeed slides are read synchronously, and setupHeaderAndBottomBar
     * draws the header later.
     */
    private void setupSliderHeader() {
        AppSettings appSettings = organizationManager != null ? organizationManager.getAppSettings() : null;
        ReachSettings reachSettings = appSettings != null ? appSettings.getReachSettings() : null;
        if (reachSettings != null && reachSettings.isEnabled()) {
            fetchReachData();
        } else {
            slides = getSlides(contentManager.getNewsfeedSlides(false));
        }
    }

    /**
     * Pull-to-refresh asks the adapter to check for new content. The spinner is stopped by
     * onContentRefreshCompleted, or here at once when there is no network.
     */
    private void setupNewsList() {
        newsRefreshLayout.setVisibility(View.VISIBLE);
        appThemeService.setRefreshLayoutTheme(newsRefreshLayout);
        newsRefreshLayout.setOnRefreshListener(() -> {
            if (networkCheckerService.hasNetwork()) {
                newsItemAdapter.checkForNewContent();
            } else {
                newsRefreshLayout.setRefreshing(false);
                Snackbar.make(newsRefreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
            }
        });

        // A tapped item is marked read both on the model and in the read tracker before it is
        // opened. An item whose node id is 0 opens My Alerts instead of a news item.
        newsItemAdapter.setSiaCellClickListener((model, cell) -> {
            NewsDataNode newsItem = (NewsDataNode)model;
            newsItem.setRead(true);
            // Pinned items keep their top-right image after being read; all other items lose it.
            if (!newsItem.isPinned()) {
                cell.hideTopRightImage();
            }
            cell.setHeaderText(newsItem.getTitle(), 0);

            newsItemReadTrackerService.addReadNewsItemId(newsItem.getNodeId());

            if (newsItem.getNodeId() == 0) {
                String alertsTitle = cell.getContext().getString(R.string.My_Alerts);
                MyAlertsTabsFragment fragment = MyAlertsTabsFragment_.builder().title(alertsTitle).build();
                mainActivity.openFragment(fragment);
            } else {
                // When the item has a link, it is opened in an external app and the method
                // returns. If that throws, the code falls through to the in-app details view.
                if (!StringUtils.isNullOrEmpty(newsItem.getLink())) {
                    try {
                        Utils.openUrlInExternalApp(mainActivity, newsItem.getLink());
                        return;
                    }
                    catch (Exception e) {
                        // If this happens, just do the normal thing
                    }
                }

                openNewsItemDetails(newsItem);
            }
        });

        if (organizationManager.getAppTheme().getListSeparatorColor() != null) {
            newsListView.addItemDecoration(new SimpleDividerItemDecoration(mainActivity, organizationManager.getAppTheme().getListSeparatorColor()));
        }

        newsItemAdapter.initAdapter(newsListView);

        // Network is checked only once, at setup. Without it, load-more stays off until the list
        // is set up again.
        if (!networkCheckerService.hasNetwork()) {
            newsItemAdapter.disableLoadMore();
        } else {
            newsItemAdapter.enableLoadMore(this::loadNextNewsPage);
        }
    }

    private void setupGridMenu(AppTheme theme) {
        // Swipe handling on the container is turned off in grid mode; setupHeaderAnimation also
        // skips grid mode, so the header never collapses there.
        homeContainer.setDisableSwipe(true);

        if (theme.isUseVerticalGridMenu()) {
            setupVerticalGridMenu(theme);
        } else {
            setupHorizontalGridMenu(theme);
        }
    }

    private void setupVerticalGridMenu(AppTheme theme) {
        menuVerticalGrid.setAdapter(verticalGridMenuAdapter);

        verticalGridMenuAdapter.setup(organizationManager.getAppSettings());

        // The same spacing, converted from dp, is used for both gaps and for three sides of the
        // padding; the right padding is 1 dp smaller. For example, if 8 dp is 16 px and 1 dp is 2
        // px, the padding is 16, 16, 14, 16.
        int spacing = DisplayUtils.dpToPx(theme.getGridMenuSpacing(), mainActivity);
        menuVerticalGrid.setVerticalSpacing(spacing);
        menuVerticalGrid.setHorizontalSpacing(spacing);
        menuVerticalGrid.setNumColumns(theme.getGridMenuColumns());
        menuVerticalGrid.setPadding(spacing, spacing, spacing - DisplayUtils.dpToPx(1, mainActivity), spacing);
        // Grid items go through the main activity's drawer handler, so a grid item acts the same
        // as the matching drawer entry.
        menuVerticalGrid.setOnItemClickListener((parent, view, position, id) -> {
            DrawerItem item = verticalGridMenuAdapter.getItem(position);
            mainActivity.onNavigationDrawerItemSelected(item.getAppFunction(), item.getUrl(), item.getLabel(), item.isOpenInBrowser(), item.getItemId());
        });

        menuVerticalGrid.setVisibility(View.VISIBLE);
        menuPager.setVisibility(View.GONE);
        menuPagerIndicator.setVisibility(View.GONE);
    }

    private void setupHorizontalGridMenu(AppTheme theme) {
        MenuPagerAdapter menuPagerAdapter = new MenuPagerAdapter(getChildFragmentManager(), organizationManager.getAppSettings(), mainActivity);
        // The offscreen limit is set to the page count, so every menu page stays alive and swiping
        // never rebuilds one.
        menuPager.setOffscreenPageLimit(menuPagerAdapter.getCount());
        menuPager.setAdapter(menuPagerAdapter);
        menuPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Restores the last page the user viewed; onPageSelected below saves each new page back to
        // preferences.
        menuPager.setCurrentItem(preferencesManager.getCurrentHomeGridPage());

        menuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                preferencesManager.setCurrentHomeGridPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // setViewPager creates the indicator's child views, so the tint loop below has to run
        // after it.
        menuPagerIndicator.setViewPager(menuPager);
        menuPager.setVisibility(View.VISIBLE);
        menuPagerIndicator.setVisibility(View.VISIBLE);
        menuVerticalGrid.setVisibility(View.GONE);

        for (int i = 0; i < menuPagerIndicator.getChildCount(); i++) {
            View view = menuPagerIndicator.getChildAt(i);
            if (view.getBackground() != null) {
                ImageUtils.setColorFilter(view.getBackground(), theme.getGridMenuIndicatorColor());
            }
        }
        // A negative top margin equal to the grid spacing pulls the indicator up into the grid's
        // bottom padding.
        if (theme.getGridMenuSpacing() > 0) {
            LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams)menuPagerIndicator.getLayoutParams();
            indicatorParams.topMargin = -DisplayUtils.dpToPx(theme.getGridMenuSpacing(), mainActivity);
        }
    }

    /**
     * Requests page nextPageIndex asynchronously. If page 2 returns 10 items, they are appended
     * and the index becomes 3; if page 3 then comes back empty, load-more is turned off and the
     * index becomes -1 until a refresh resets it to 2.
     */
    private void loadNextNewsPage() {
        if (nextPageIndex == -1) {
            return;
        }

        apiClient.instance()
                .getNewsPage(organizationManager.getCurrentOrgId(), nextPageIndex)
                .enqueue(new SimpleCallback<NewsDataNodePage>() {
                    @Override
                    public void success(Response<NewsDataNodePage> response) {
                        NewsDataNodePage page = response.body();

                        // A null body leaves both the index and the load-more state unchanged.
                        if (page == null) {
                            return;
                        }

                        if (page.getItems() == null || page.getItems().size() <= 0) {
                            if (newsItemAdapter != null) {
                                newsItemAdapter.disableLoadMore();
                            }

                            nextPageIndex = -1;
                        } else {
                            if (newsItemAdapter != null) {
                                newsItemAdapter.loadMoreCompleted(page.getItems());
                            }

                            nextPageIndex += 1;
                        }
                    }

                    // On a failed request, load-more is turned off but the index is kept, so a
                    // later re-enable asks for the same page again.
                    @Override
                    public void error(Response<?> response, String errorMessage, Throwable t) {
                        if (newsItemAdapter != null) {
                            newsItemAdapter.disableLoadMore();
                        }
                    }
                });
    }

    /**
     * Called from background threads (fetchReachData, setupHeaderAndBottomBar via
     * downloadAppOptions) and from the main thread, and always runs on the UI thread. It relies on
     * the app settings and their images being loaded.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupHeader() {
        if (sliderHeader == null) {
            return;
        }

        hasHeader = (slides != null && slides.size() > 0) || (!StringUtils.isNullOrEmpty(organizationManager.getAppSettings().getImages().getNewsfeedHeader()));

        if (!hasHeader) {
            sliderHeader.setVisibility(View.GONE);
            return;
        }

        sliderHeader.setVisibility(View.VISIBLE);
        sliderHeader.bind(slides);
        // The height is read in a post() because the header was only just made visible and has not
        // been measured yet; the null check covers the view being gone by then.
        sliderHeader.post(() -> {
            if (sliderHeader == null) return;

            headerHeight = sliderHeader.getMeasuredHeight();
            setupHeaderAnimation(sliderHeader);
        });
    }

    /**
     * The swipe gestures are attached only when the theme asks for a collapsing header and the
     * list (not grid) layout is in use.
     */
    private void setupHeaderAnimation(View header) {
        AppTheme appTheme = organizationManager.getAppTheme();
        if (!appTheme.isCollapseHeader() || appTheme.isUseGridMenu()) return;

        String homeTitle = organizationManager.getHomeTitle(mainActivity);
        homeContainer.getSwipeGestureListener().setTransparent(true);
        homeContainer.setSwipeListener(new SwipeGestureListener.ISwipeListener() {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeDown() {
                animateHeader(header, homeTitle, false);
            }

            @Override
            public void onSwipeUp() {
                animateHeader(header, homeTitle, true);
            }
        });
    }

    /**
     * A swipe up while collapsed expands the header; a swipe down while expanded collapses it. Any
     * other combination, a swipe during an animation, or a missing header is ignored. Both paths
     * move the content and header by headerHeight over 400 ms and fade the header.
     */
    private void animateHeader(View header, String homeTitle, boolean isUp) {
        if (isHeaderAnimating || !hasHeader) {
            return;
        }
        if (isUp && isHeaderCollapsed) {
            isHeaderAnimating = true;
            mainActivity.setTitle(homeTitle);

            AnimationHelper.move(contentContainer, 0, headerHeight, false, null, 400);
            AnimationHelper.move(header, 0, headerHeight, true, () -> {
                isHeaderAnimating = false;
                isHeaderCollapsed = false;
            }, 400);
            header.animate().setInterpolator(new AccelerateInterpolator()).alpha(1).setDuration(400);
        } else if (!isUp && !isHeaderCollapsed) {
            isHeaderAnimating = true;
            // While collapsed, the title also shows the organization name, because the header
            // showing it is hidden.
            mainActivity.setTitle(homeTitle + " - " + organizationManager.getAppSettings().getOrganizationName());

            // Before the content moves up, its bottom margin is lowered by headerHeight so it
            // grows to cover the space the header leaves; with headerHeight 300 and margin 0, the
            // margin is -300 during the animation. The end callback adds the 300 back, which
            // restores 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentContainer.getLayoutParams();
            params.bottomMargin = params.bottomMargin - headerHeight;
            contentContainer.setLayoutParams(params);
            contentContainer.requestLayout();

            AnimationHelper.move(contentContainer, 0, -headerHeight, false, null, 400);
            AnimationHelper.move(header, 0, -headerHeight, true, () -> {
                // The animation can end after the views are unbound; the flags are then left as
                // they are.
                if (contentContainer == null) {
                    return;
                }

                isHeaderAnimating = false;
                isHeaderCollapsed = true;

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)contentContainer.getLayoutParams();
                param.bottomMargin += headerHeight;
                contentContainer.setLayoutParams(param);
                contentContainer.requestLayout();
            }, 400);
            header.animate().setInterpolator(new DecelerateInterpolator()).alpha(0).setDuration(400);
        }
    }

    /**
     * Downloads the settings synchronously and stores them, then sets up the header and bottom bar
     * on the UI thread. Any failure sends the user to the organization selector with a cleared
     * task.
     */
    @Background
    protected void downloadAppOptions() {
        try {
            AppSettings appSettings = appSettingsService.getAppSettings();
            organizationManager.setAppSettings(appSettings);
            setupHeaderAndBottomBar();

        } catch (Exception e) {
            e.printStackTrace();
            startOrganizationSelectorActivity();
        }
    }

    /**
     * Builds a fresh full-screen help overlay with a transparent window. Tapping it marks the help
     * as learned and moves on to the next onboarding step.
     */
    private void showHelpOverlay() {
        if (paused) {
            return;
        }

        if (helpOverlayDialog != null) {
            helpOverlayDialog.dismiss();
        }
        helpOverlayDialog = new HelpOverlayDialog(mainActivity);

        Window window = helpOverlayDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        helpOverlayDialog.setContentView(R.layout.menu_help_overlay);
        helpOverlayDialog.setCanceledOnTouchOutside(true);
        View helpOverlayMasterView = helpOverlayDialog.findViewById(R.id.menu_help_overlay_master_view);

        helpOverlayMasterView.setOnClickListener(v -> {
            helpOverlayDialog.dismiss();

            preferencesManager.setHelpOverlayLearned(true);

            showMySchoolsOverlayIfNeeded();
        });

        helpOverlayDialog.show();
    }

    /**
     * The My Schools step applies to multi-site apps, and to portal apps once a district has been
     * chosen (id greater than 0).
     */
    private boolean shouldShowMySchoolsOverlay() {
        return (deploymentConfiguration.getAppType() == AppType.MULTI_SITE ||
                (deploymentConfiguration.getAppType() == AppType.PORTAL && preferencesManager.getCurrentPortalDistrictId() > 0));
    }

    private void showMySchoolsOverlayIfNeeded() {
        if (paused) {
            return;
        }

        // Only the drawer is opened here; onNavigationDrawerOpened then shows the overlay itself.
        if (shouldShowMySchoolsOverlay()) {
            mainActivity.getNavigationDrawerFragment().openDrawer();
        } else {
            showRoleSelectorDialogIfNeeded();
        }
    }

    /**
     * Places a marker over the drawer's menu item at position 1, using that item's on-screen
     * rectangle. The top is shifted up by the status bar height because the overlay's coordinates
     * start below it.
     */
    private void showMySchoolsOverlay() {
        if (preferencesManager.isMySchoolsHelpLearned()) {
            return;
        }

        if (helpOverlayDialog != null) {
            helpOverlayDialog.dismiss();
        }

        helpOverlayDialog = new HelpOverlayDialog(mainActivity);
        Window window = helpOverlayDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        helpOverlayDialog.setContentView(R.layout.my_schools_overlay);
        helpOverlayDialog.setCanceledOnTouchOutside(true);
        View marker = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayMarker);
        View container = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayContainer);
        View textContainer = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayTextContainer);
        TextView titleTextView = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayTitle);
        TextView contentTextView = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayContent);

        String mySchoolsTitle = organizationManager.getMySchoolsTitle();
        String organizationTerminologyPlural = organizationManager.getOrganizationTerminologyPlural();
        titleTextView.setText(mySchoolsTitle);
        // The format string takes the My Schools title and then the plural terminology twice.
        contentTextView.setText(String.format(getString(R.string.my_schools_overlay_text), mySchoolsTitle, organizationTerminologyPlural, organizationTerminologyPlural));

        View menuItemView = mainActivity.getNavigationDrawerFragment().getMenuItemViewAtPosition(1);
        Rect rect = new Rect();
        menuItemView.getGlobalVisibleRect(rect);
        marker.getLayoutParams().width = rect.width();
        marker.getLayoutParams().height = rect.height();
        marker.setX(rect.left);
        marker.setY(rect.top - DisplayUtils.getStatusBarHeight(mainActivity));

        // The text block is placed 20 dp below the marker's top edge.
        textContainer.setY(marker.getY() + DisplayUtils.dpToPx(20, mainActivity));

        // Tapping marks both overlays as learned, closes the drawer and moves on to the last
        // onboarding step, the role selector.
        container.setOnClickListener(v -> {
            preferencesManager.setMySchoolsHelpLearned(true);
            preferencesManager.setHelpOverlayLearned(true);
            mainActivity.getNavigationDrawerFragment().closeDrawer();
            helpOverlayDialog.dismiss();
            showRoleSelectorDialogIfNeeded();
        });

        helpOverlayDialog.show();
    }

    /**
     * Fires on every drawer opening, so the overlay keeps appearing until the user taps it and it
     * is marked learned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent event) {
        if (!preferencesManager.isMySchoolsHelpLearned() && shouldShowMySchoolsOverlay()) {
            showMySchoolsOverlay();
        }
    }

    /**
     * Runs in the background because it reads the user profile. It stops when paused, with no
     * login or network, with no profile or app profile, when changes are forbidden, with no
     * settings, or with no self-registration roles. Otherwise the dialog is shown only if the
     * profile has no connection for the current organization.
     */
    @Background
    protected void showRoleSelectorDialogIfNeeded() {
        if (paused) {
            return;
        }
        if (deploymentConfiguration.getLoginType() == LoginType.NONE || !networkCheckerService.hasNetwork()) {
            return;
        }

        UserProfileModel profile = userProfileService.getLatestUserProfile();

        if (profile == null) return;

        AppUserProfileModel appProfile = profile.getAppProfile();
        if (appProfile == null || appProfile.isForbidChanges()) return;

        if (organizationManager.getAppSettings() == null) return;

        // There are no self registration roles, so we will not show role selector dialog.
        if (organizationManager.getAppSettings().getAuthOptions().getSelfRegistrationRoles().size() == 0) return;

        List<ConnectedOrganizationModel> connectedOrganizations = profile.getConnectedOrganizations();

        // There are no connected organizations
        if (connectedOrganizations == null || connectedOrganizations.size() == 0) {
            showRoleSelectorDialog();
        } else {
            // If there is already a mapping for this organization, then we do not need to show anything.
            for (ConnectedOrganizationModel connectedOrganization : connectedOrganizations) {
                if (connectedOrganization.getOrgId() == organizationManager.getCurrentOrgId()) {
                    // Location already connected for this organization
                    return;
                }
            }

            showRoleSelectorDialog();
        }
    }

    /**
     * The first call builds the dialog through the factory. Choosing a role saves it in the
     * background and closes the dialog; later calls only reshow it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showRoleSelectorDialog() {
        if (paused) {
            return;
        }
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(mainActivity, organizationManager.getCurrentOrgId(), new RoleSelectedRunnable() {
                @Override
                public void run() {
                    onRoleSelected(getAppRole());
                    roleSelectorDialog.dismiss();
                }
            });
        } else {
            if (!roleSelectorDialog.isShowing()) {
                roleSelectorDialog.show();
            }
        }
    }

    /**
     * A failed update shows the error and reopens the selector, so the user is asked again until a
     * role is saved.
     */
    @Background
    protected void onRoleSelected(AppRole role) {
        RoleUpdateResult result = roleService.updateRole(role, organizationManager.getCurrentOrgId());

        if (!result.isSuccess()) {
            toaster.showToast(result.getErrorMessage());
            showRoleSelectorDialog();
        }
    }

    private void startOrganizationSelectorActivity() {
        Intent intent = new Intent(activity, PortalAppOrganizationsActivity_.class);
        // NEW_TASK together with CLEAR_TASK removes the current activities, so the selector
        // becomes the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is always attached to an Activity context.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        // Registering here delivers any pending sticky AppIconChangedEvent, so the icon dialog
        // appears on resume.
        Bus.register(this);

        setToolBarTitle(title);

        if (newsItemAdapter != null && organizationManager != null && !organizationManager.getAppTheme().isUseGridMenu()) {
            // The list is reloaded only on the first resume after a notification item was opened,
            // and the flag is cleared so it happens once.
            if (openedFromNotification) {
                openedFromNotification = false;

                newsItemAdapter.loadItems();
            }

            // In list mode, each resume marks the current organization's news as seen.
            contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.NEWS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering means no bus events reach this fragment while it is paused; the sticky
        // icon event is kept until the next register.
        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is destroyed and, in list mode, the news is marked seen one last time.
        if (newsItemAdapter != null) {
            newsItemAdapter.onDestroy();
        }

        if (newsItemAdapter != null && organizationManager != null && !organizationManager.getAppTheme().isUseGridMenu()) {
            contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.NEWS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        // Only refreshes of news content count. Since a refresh replaces the first page, paging
        // starts again at page 2.
        if (newsRefreshLayout != null && event.getContentClass() == NewsDataNode.class) {
            newsRefreshLayout.setRefreshing(false);

            nextPageIndex = 2;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        if (newsRefreshLayout != null && event.getContentClass() == NewsDataNode.class) {
            Snackbar.make(newsRefreshLayout, R.string.content_up_to_date_message, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the flag changes: the header stays visible, but the collapse gesture stops working.
     */
    @Subscribe
    public void onNoHomeHeaderAvailable(NoHomeHeaderAvailableEvent event) {
        hasHeader = false;
    }

    /**
     * Replaces the slides with the new ones and redraws the header, on the UI thread through
     * setupHeader.
     */
    @Subscribe
    public void onNewsfeedSlidesChanged(NewsfeedSlidesChangedEvent event) {
        slides = getSlides(event.getItems());
        setupHeader();
    }

    /**
     * The first page is replaced, so the next load-more request goes back to page 2.
     */
    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        newsItemAdapter.refreshFirstPage(event.getItems());

        nextPageIndex = 2;
    }

    /**
     * Also called from downloadAppOptions on a background thread, so it is a UiThread method. The
     * daily message load then moves back to the background.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupHeaderAndBottomBar() {
        setupHeader();
        setupBottomBar();
        // Load daily message when ready.
        loadAbDayText();
    }

    private void setupBottomBar() {
        // A sponsor on home shows the banner and loads a sponsor. Otherwise the banner is hidden
        // and the bottom bar is bound to the configured items.
        if (organizationManager.getAppTheme().isShowSponsorOnHome()) {
            if (sponsorBanner != null) {
                sponsorBanner.setHidden(false);
                sponsorBanner.loadNextSponsor();
            }
        } else {
            if (sponsorBanner != null) {
                sponsorBanner.hide();
                sponsorBanner.setHidden(true);
            }
            if (newsFeedBottomBar != null) {
                newsFeedBottomBar.bind(mainActivity, organizationManager.getAppTheme(), organizationManager.getAppSettings().getBottomBarItems());
            }
        }
    }

    /**
     * Tries to load the news item from the fragment argument, making at most two attempts with a
     * 200 ms pause between them. Each attempt uses the server response or, failing that, the
     * cached news list. It returns at once if the id was already cleared.
     */
    @Background
    protected void findAndShowNewsItem() {
        if (newsId == null) {
            return;
        }

        mainActivity.enterLoadingMode(R.string.loading_notification);

        Response<NewsDataNode> response = null;
        NewsDataNode newsItem = null;
        int numberOfTries = 0;
        try {
            do {
                try {
                    // A thrown exception leaves response as it was, which is null on the first
                    // attempt or the previous attempt's response.
                    response = singleNewsItemClient.instance().getSingleNewsItem(organizationManager.getCurrentOrgId(), newsId).execute();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    // A 404 ends the loop at once, because retrying cannot bring back a deleted
                    // item.
                    if (response.code() == 404) {
                        // News item has been deleted
                        break;
                    }
                    if (response.isSuccessful()) {
                        newsItem = response.body();
                    }

                    // When the request fails or has no body, the cached news is searched for the
                    // same node id.
                    if (newsItem == null) {
                        List<NewsDataNode> newsItems = contentManager.getNews(false, false);
                        if (newsItems != null) {
                            for (NewsDataNode _newsItem : newsItems) {
                                if (_newsItem.getNodeId() == newsId) {
                                    newsItem = _newsItem;
                                    break;
                                }
                            }
                        }
                    }

                    //Add a small delay in between
                    if (newsItem == null) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            while (newsItem == null && ++numberOfTries < 2);

            if (newsItem == null) {
                // If both requests threw, response is still null here, and the resulting exception
                // reaches the outer catch, which shows the retry dialog.
                if (response.code() == 404) {
                    // News item has been deleted
                    newsId = null;
                    mainActivity.hideProgress();
                    toaster.showToast(R.string.news_item_deleted);
                    return;
                }

                // newsId is kept, so Retry in the dialog runs this method again for the same item.
                showNewsRetryDialog();

                return;
            }

            openedFromNotification = true;

            openNewsItemDetails(newsItem);

            //Refresh the feed
            newsItemAdapter.loadItems();

            //Reset so the item is not shown again
            newsId = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            showNewsRetryDialog();
        }
        finally {
            // Loading mode is left on every path, including the early returns and the exceptions
            // above.
            mainActivity.exitLoadingMode();
        }
    }

    /**
     * Retry calls findAndShowNewsItem again, and Dismiss closes the dialog with newsId left as it
     * is.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNewsRetryDialog() {
        // We tried multiple times but weren't able to download the item. Show the retry dialog.

        if (newsItemRetryDialog == null) {
            int iconColor = appThemeService.getCurrentAppTheme().getNavbarColor();
            Drawable icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_cached_white_24);
            ImageUtils.setColorFilter(icon, iconColor);
            newsItemRetryDialog = new MaterialDialog.Builder(mainActivity)
                    .cancelable(true)
                    .icon(icon)
                    .title(R.string.oops)
                    .content(getString(R.string.cant_refresh_newsfeed_this_time))
                    .positiveText(R.string.retry)
                    .negativeText(R.string.dismiss)
                    .positiveColor(iconColor)
                    .negativeColor(iconColor)
                    .onPositive((dialog, which) -> findAndShowNewsItem())
                    .onNegative((dialog, which) -> newsItemRetryDialog.dismiss())
                    .build();
            newsItemRetryDialog.show();
        } else {
            if (!newsItemRetryDialog.isShowing()) {
                newsItemRetryDialog.show();
            }
        }
    }

    /**
     * Passes the id as a fragment argument and also hands over the loaded object, so the details
     * screen already has the item. A null item is ignored.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void openNewsItemDetails(NewsDataNode newsItem) {
        if (newsItem == null) {
            return;
        }

        NewsItemDetailsFragment fragment = NewsItemDetailsFragment_.builder()
                .newsItemsId(newsItem.getNodeId())
                .build();

        fragment.setNewsItem(newsItem);
        mainActivity.openFragment(fragment, true);
    }
}
