/*
 * Shows the alert settings as view-pager tabs. During injection it requests the current
 * organisation's MyAlerts on a background thread and broadcasts a progress indicator. On the UI
 * thread it then saves the subscribed category ids to preferences and shows the contacts tab and
 * the tab row only when contact categories exist. It restyles the tabs, keeps the result for
 * getMyAlerts and posts MyAlertSettingsLoadedEvent. Every path through the load ends by hiding the
 * progress indicator.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyAlertsTabFragmentAdapter;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_alerts_contacts)
public class MyAlertsTabsFragment extends ContentFragmentBase {

    @ViewById(R.id.slidingTabs)
    protected TabLayout slidingTabs;
    @ViewById(R.id.tabsViewPager)
    protected ViewPager tabsViewPager;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected ApiClient apiClient;

    /**
     * Created on the first view creation and kept for later ones, so its contacts-tab setting
     * survives view recreation.
     */
    private MyAlertsTabFragmentAdapter tabAdapter;

    private MyAlerts myAlerts;

    /**
     * The settings last loaded, or null; for tabs created after MyAlertSettingsLoadedEvent went out.
     */
    public MyAlerts getMyAlerts() {
        return myAlerts;
    }

    @AfterViews
    protected void myAlertsTabFragmentAfterViews() {
        // Only the first view starts with the tab row hidden, until loadMyAlertsFinished decides
        // whether a second tab exists; recreated views keep the layout's visibility.
        if (tabAdapter == null) {
            tabAdapter = new MyAlertsTabFragmentAdapter(getChildFragmentManager());
            slidingTabs.setVisibility(View.GONE);
        }

        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        tabsViewPager.setOffscreenPageLimit(2);
        tabsViewPager.setAdapter(tabAdapter);
        slidingTabs.setupWithViewPager(tabsViewPager);
        setupTabsLayout();
    }

    @AfterInject
    protected void myAlertsTabFragmentAfterInject() {
        // Loading starts from onCreate, before any view exists; the result is applied later
        // through loadMyAlertsFinished.
        loadMyAlerts();
    }

    @Background
    protected void loadMyAlerts() {
        // Paired with a hide broadcast on every exit: in loadMyAlertsFinished on success or null,
        // and in the catch block on failure.
        ProgressIntentReceiver.broadcastProgressShowIntent(getContext());
        try {
            // Blocking request on this background thread; a null body is not handled here but in
            // loadMyAlertsFinished.
            MyAlerts myAlerts = apiClient.instance().getMyAlerts(organizationManager.getCurrentOrgId()).execute().body();
            loadMyAlertsFinished(myAlerts);
        } catch (Exception e) {
            e.printStackTrace();
            ProgressIntentReceiver.broadcastProgressHideIntent(getContext());
        }
    }

    /**
     * REUSE runs the method directly when the caller is already on the main thread and posts it
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void loadMyAlertsFinished(MyAlerts myAlerts) {
        // When the fragment is paused or nothing was loaded, the result is dropped: the stored
        // settings, preferences and tabs stay as they were, and no event is posted.
        if(paused || myAlerts==null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(getContext());
            return;
        }

        // Preferences are updated before the event is posted, so listeners see the new
        // subscriptions.
        preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), myAlerts.getSubscribedCategoryIds());

        // A null or empty contact list gives a single tab, so the whole tab row is hidden.
        boolean showContactsTab = myAlerts.getContactCategories() != null && myAlerts.getContactCategories().size() != 0;
        slidingTabs.setVisibility(showContactsTab ? View.VISIBLE : View.GONE);
        tabAdapter.setShowContactsTab(showContactsTab);
        tabAdapter.notifyDataSetChanged();
        // Styling is applied again because the tabs are rebuilt from the changed adapter and lose
        // their custom icon views.
        setupTabsLayout();

        // Stored before the event is posted, so a handler or a tab created later reads the same
        // data through getMyAlerts.
        this.myAlerts = myAlerts;
        Bus.post(new MyAlertSettingsLoadedEvent(myAlerts));
        ProgressIntentReceiver.broadcastProgressHideIntent(getContext());
    }

    private void setupTabsLayout() {
        int color = organizationManager.getAppTheme().getBottomBarTintColor();
        int backgroundColor = organizationManager.getAppTheme().getBottomBarColor();
        int schoolsResource;
        // A configured icon name is looked up as a drawable in this package; getIdentifier returns
        // 0 for an unknown name, and 0 falls back to nav_schools.
        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMyAlertsSitesIcon())) {
            try {
                schoolsResource = mainActivity.getResources().getIdentifier(deploymentConfiguration.getMyAlertsSitesIcon(), "drawable", mainActivity.getPackageName());
            } catch (Exception e) {
                schoolsResource = 0;
            }
        } else {
            schoolsResource = 0;
        }
        if(schoolsResource == 0)
            schoolsResource = R.drawable.nav_schools;
        Drawable schoolsImage = ContextCompat.getDrawable( getContext(), schoolsResource);
        ImageUtils.setColorFilter(schoolsImage, color);

        Drawable sponsorsImage = ContextCompat.getDrawable( getContext(), R.drawable.nav_sponsors);
        ImageUtils.setColorFilter(sponsorsImage, color);

        slidingTabs.setSelectedTabIndicatorColor(color);
        slidingTabs.setBackgroundColor(backgroundColor);
        // A 4 dp indicator, converted to pixels for the current display density.
        slidingTabs.setSelectedTabIndicatorHeight(DisplayUtils.dpToPx(4, mainActivity));

        for (int i = 0; i < slidingTabs.getTabCount(); i++) {
            TabLayout.Tab tab = slidingTabs.getTabAt(i);
            if (tab == null) continue;

            Drawable tabIcon = null;
            // The first tab gets the schools icon and the second the sponsors icon; any other tab
            // keeps its default look.
            switch (i) {
                case 0:
                    tabIcon = schoolsImage;
                    break;
                case 1:
                    tabIcon = sponsorsImage;
                    break;
            }

            if(tabIcon != null) {
                //workaround for tab color change
                ImageUtils.setColorFilter(tabIcon, color);
                ImageView iv = new ImageView(getContext());
                // The padding is in raw pixels, not dp.
                iv.setPadding(7, 7, 7, 7);
                iv.setImageDrawable(tabIcon);
                tab.setCustomView(iv);
            }

        }
    }
}
