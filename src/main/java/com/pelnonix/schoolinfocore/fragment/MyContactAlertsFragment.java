/*
 * Shows the contact alert categories in a searchable list, and sends each subscribe or unsubscribe
 * toggle to the server and to local preferences. The instance registers on the event bus when
 * constructed and unregisters in onDestroy. In between, a settings-loaded event fills the adapter
 * and enables the filter, and a change event updates the adapter, the server and the preferences.
 * A disabled-state event switches off every entry. The server call runs off the main thread and
 * passes its result to subscribeDone on the UI thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactSubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsStateChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@EFragment(R.layout.fragment_contact_subscriptions)
public class MyContactAlertsFragment extends ContentFragmentBase {
    @ViewById(R.id.contactSubscriptionListView)
    protected ListView contactSubscriptionListView;

    @ViewById(R.id.contactSubscriptionFilterShadow)
    protected SiaShadowLayout filterContainer;

    @ViewById(R.id.contactSubscriptionFilter)
    protected SearchView filter;

    @Bean
    protected ContactSubscriptionAdapter contactSubscriptionAdapter;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Registering in the constructor lets the instance receive a settings event posted before its
     * views exist; the handler still fills the adapter, and enableFilter returns early while the
     * views are null.
     */
    public MyContactAlertsFragment() {
        Bus.register(this);
    }

    @AfterViews
    protected void afterViewsContactSubscriptionsFragment() {
        // The adapter may already hold settings from an earlier event, and attaching it here makes
        // them show in the list.
        contactSubscriptionListView.setAdapter(contactSubscriptionAdapter);

        // The pager can create this tab after the settings event went out; they are then taken
        // from the tabs screen.
        if (getParentFragment() instanceof MyAlertsTabsFragment) {
            MyAlerts loaded = ((MyAlertsTabsFragment) getParentFragment()).getMyAlerts();
            if (loaded != null) {
                // Replays the stored settings through the same handler, so the adapter is filled
                // and the filter enabled just as for a live event; a null value means nothing has
                // loaded yet, and this step is skipped.
                onMyAlertSettingsLoaded(new MyAlertSettingsLoadedEvent(loaded));
            }
        }
    }

    /**
     * Uses the default thread mode, so it runs on the thread that posts the change; the network
     * work goes to subscribe, which runs in the background. The adapter is updated first so the
     * list shows the toggle before the server answers, and the preference is stored per current
     * organization and category.
     */
    @Subscribe
    public void onSubscriptionChanged(final ContactSubscriptionChangedEvent event) {
        contactSubscriptionAdapter.subscriptionChanged(event.getCategoryId(), event.isSubscribed());

        // Subscribe on server
        subscribe(event.getCategoryId(), event.isSubscribed());

        // Update preferences
        if (event.isSubscribed()) {
            preferencesManager.enableNewsfeedCategory(organizationManager.getCurrentOrgId(), event.getCategoryId());
        } else {
            preferencesManager.disableNewsfeedCategory(organizationManager.getCurrentOrgId(), event.getCategoryId());
        }
    }

    /**
     * Runs on the main thread because it touches the adapter and, through enableFilter, the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyAlertSettingsLoaded(final MyAlertSettingsLoadedEvent event) {
        final MyAlerts alertSettings = event.getAlertSettings();

        contactSubscriptionAdapter.setMyAlerts(alertSettings);

        enableFilter();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void enableFilter() {
        // The shadow container might be null if the view is not initialized
        if (filterContainer == null || filter == null) {
            return;
        }

        appThemeService.setTheme(filterContainer);
        appThemeService.setThemeForSearchView(filter);

        filterContainer.setVisibility(View.VISIBLE);
        filter.setActivated(true);
        // Expanding the field and un-iconifying it can give it focus; the clearSearchFocus call at
        // the end takes that focus back so the keyboard does not open on load.
        filter.onActionViewExpanded();
        filter.setQueryHint(getString(R.string.search));
        filter.setFocusable(true);
        filter.setIconified(false);

        final MyContactAlertsFragment fragment = this;
        filter.setOnQueryTextFocusChangeListener((view, isFocused) -> {
            // onDestroyView sets filter to null, so a focus callback that arrives after the view
            // is gone does nothing.
            if (fragment.filter == null) {
                return;
            }

            if (isFocused) {
                Utils.showKeyboard(mainActivity, view);
            } else {
                // Losing focus moves focus to the container and hides the keyboard, while gaining
                // focus shows the keyboard for the field.
                fragment.clearSearchFocus();
                Utils.hideKeyboard(mainActivity);
            }
        });

        filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                    // Submitting only drops focus, because onQueryTextChange has already filtered
                    // the list; returning true marks the event as handled.
                    clearSearchFocus();
                    return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke re-filters with the whole query text: typing "m" and then "a"
                // runs the filter with "m" and then with "ma".
                contactSubscriptionAdapter.getFilter().filter(s);
                return true;
            }
        });

        clearSearchFocus();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void clearSearchFocus() {
        if (filter == null || filterContainer == null) {
            return;
        }

        filter.clearFocus();
        filterContainer.requestFocus();
    }

    @Subscribe
    public void onMyAlertsStateChanged(final MyAlertsStateChangedEvent event) {
        // Can be null if the fragment has not yet been initialized
        if (contactSubscriptionAdapter == null) {
            return;
        }

        // Only the disabled state is passed on, so setAllEnabled is only ever called with false;
        // an enabled event leaves the entries as they are.
        if (!event.isEnabled()) {
            contactSubscriptionAdapter.setAllEnabled(event.isEnabled());
        }
    }

    @Background
    protected void subscribe(int categoryId, boolean isSubscribed) {
        // Subscribe on server
        final Subscription subscription = new Subscription();
        subscription.setCategoryId(categoryId);
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(isSubscribed);

        ApiOperationResult result = null;
        try {
            ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
            final Response<ApiOperationResult> response = apiClient.instance().subscribe(organizationManager.getCurrentOrgId(), subscription).execute();

            if (response.isSuccessful()) {
                result = response.body();
            }
        } catch (final Exception e) {
            toaster.showToast(R.string.something_went_wrong_try_again);
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }

        // A null result returns early in subscribeDone, so a toast comes from there only when the
        // server answers with isSuccess false.
        subscribeDone(result);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void subscribeDone(final ApiOperationResult result) {
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

        if (result == null) {
            return;
        }

        if (!result.isSuccess()) {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering in onDestroy rather than in onDestroyView means events can still arrive
        // after the views are cleared, which is why the handlers check for null views.
        Bus.unregister(this);
    }
}
