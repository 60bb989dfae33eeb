/*
 * Shows the organizations saved on this device, opens one on tap and removes one on long press
 * after confirmation. onCreate sends the user to StarterActivity when start-up has not run. After
 * injection the adapter loads the saved list, and the icon and last organization are reset; after
 * views, the toolbar, theme and cell listeners are set up. Opening resolves an organization id and
 * hands it to StartupService. Removal runs in the background: it unsubscribes the device token
 * through the API and prunes stored preferences only on success. A shared deletionInProgress flag
 * blocks taps and long presses while a removal is running.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SavedOrganizationAdapter;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EActivity
public class PortalAppOrganizationsActivity extends SiaActivity
{
    @Bean
    protected StartupService startupService;

    @ViewById(R.id.organizationSelectorMainContainer)
    protected FrameLayout container;

    @ViewById(R.id.orgSelectorToolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.orgSelectorProgress)
    protected MaterialProgressBar progressIndicator;

    @ViewById(R.id.organizationsList)
    protected RecyclerView organizationsList;

    @ViewById(R.id.organizationSelectorBackground)
    protected LinearLayout containerBackground;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected SavedOrganizationAdapter organizationAdapter;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected Toaster toaster;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected AppIconService appIconService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected DistrictService districtService;

    @Extra
    protected String title;

    /**
     * Set when a deletion is confirmed and cleared when removeOrganization finishes, whatever the
     * outcome. While it is true, taps and long presses on cells do nothing.
     */
    private boolean deletionInProgress;
    private MaterialDialog appIconSettingsDialog;
    /**
     * Stays true for two seconds after a first back press; see onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When start-up has not run, this screen finishes and StarterActivity starts in a fresh
        // task. NEW_TASK with CLEAR_TASK drops the existing back stack. Returning before
        // setContentView means no views are bound and the afterViews setup never runs.
        if (!StarterActivity.initialized)
        {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Setting the layout is what triggers view binding and
        // afterViewsOrganizationSelectorActivity.
        setContentView(R.layout.activity_portal_organizations);
    }

    @AfterInject
    protected void afterInjectPortalAppOrganizationsActivity()
    {
        // Runs on every creation of this screen: the saved list is reloaded, the launcher icon is
        // reset, and the last opened organization is forgotten.
        organizationAdapter.loadOrganizations();
        appIconService.resetIcon();
        preferencesManager.clearLastOrganization();
    }

    @AfterViews
    protected void afterViewsOrganizationSelectorActivity()
    {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        setupToolbar();
        appThemeService.setAppBackground(containerBackground);
        appThemeService.setThemeForLoading(progressIndicator);

        final PortalAppOrganizationsActivity activity = this;

        // The network is checked only when the organization's settings are not cached, so a cached
        // organization opens offline. A non-empty alternate base URL reconfigures the shared
        // ApiClient before opening; an empty one leaves the client as it was.
        organizationAdapter.setSiaCellClickListener((ISiaCellModel iModel, SiaCell iCell) ->
        {
            if (activity.deletionInProgress)
            {
                return;
            }

            final SavedOrganization model = (SavedOrganization) iModel;

            if (!activity.appSettingsService.isAppSettingsInCache(model.getId()))
            {
                if (!activity.networkCheckerService.checkNetworkAndShowToast())
                {
                    return;
                }
            }

            if (!StringUtils.isNullOrEmpty(model.getAlternateBaseUrl()))
            {
                activity.apiClient.setupInstance(model.getAlternateBaseUrl());
            }
            openOrganization(model);
        });

        // The listener returns true in every branch, so the long press is reported as handled even
        // while a deletion is running and the dialog is skipped.
        organizationAdapter.setSiaCellLongClickListener((ISiaCellModel iModel, SiaCell iCell) ->
        {
            if (activity.deletionInProgress)
            {
                return true;
            }

            final SavedOrganization organization = (SavedOrganization) iModel;
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.Are_you_sure))
                    .setMessage(activity.getString(R.string.delete) + " " + organization.getName())
                    .setPositiveButton("Yes", (dialog, which) ->
                    {
                // The flag is set before the background removal starts, so later taps are ignored.
                // The progress shown here is hidden again at the end of removeOrganization.
                activity.deletionInProgress = true;
                ProgressIntentReceiver.broadcastProgressShowIntent(activity);
                activity.removeOrganization(organization);
                    })
                    .setNegativeButton("No", null)
                    .show();
            return true;
        });

        organizationAdapter.initAdapter(organizationsList);

        // With no saved organizations, the add screen opens straight away. If the network check
        // fails, the user stays here with an empty list.
        if (preferencesManager.getSavedOrganizations().size() == 0)
        {
            openPortalAppActivity();
        }

        // The container is made visible here and hidden again in openOrganization once an
        // organization starts loading.
        container.setVisibility(View.VISIBLE);
    }

    private void setupToolbar()
    {
        AppTheme theme = organizationManager.getAppTheme();
        toolbar.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            toolbar.setBackground(new ColorDrawable(theme.getNavbarColor()));
        }
        else
        {
            //noinspection deprecation
            toolbar.setBackgroundDrawable(new ColorDrawable(theme.getNavbarColor()));
        }

        int textColor = theme.getNavbarTextColor();
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.slide_menu_icon);
        ImageUtils.setColorFilter(drawable, textColor);

        toolbar.setTitleTextColor(textColor);
        toolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Title priority is the stored selector title first, then the string resource named by the
        // deployment configuration, then the default My_Schools string.
        if (!StringUtils.isNullOrEmpty(this.preferencesManager.getOrganizationSelectorTitle()))
        {
            toolbar.setTitle(this.preferencesManager.getOrganizationSelectorTitle());
        }
        else if (!StringUtils.isNullOrEmpty(this.deploymentConfiguration.getMySitesTitleTextResourceName()))
        {
            toolbar.setTitle(Utils
                    .getStringResourceByName(this, this.deploymentConfiguration.getMySitesTitleTextResourceName()));
        }
        else
        {
            toolbar.setTitle(this.getString(R.string.My_Schools));
        }

        // Set once: setting it again rebuilds the options menu, which calls this method again.
        if (getSupportActionBar() == null)
        {
            setSupportActionBar(toolbar);
        }

        appThemeService.setStatusBarColor(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.organization_selector_actions, menu);
        appThemeService.setToolbarMenuIcons(menu);
        // Called again once the menu exists so the title and colours are reapplied. The
        // getSupportActionBar check in setupToolbar stops this from looping.
        setupToolbar();
        return true;
    }

    private void openOrganization(final SavedOrganization organization)
    {
        Integer orgId = null;
        // For a district, the setup model is cached and an active member's id is started. With
        // several active members the last one in the list wins; with none, the first member is
        // used. An empty member list shows an error and aborts. Example: members [A inactive, B
        // active, C active] start C.
        if (organization.getPortalAppModel() != null && organization.getPortalAppModel().isDistrict())
        {
            districtService.savePortalDistrictSetupModelCache(organization.getPortalAppModel());
            for (PortalAppModel org : organization.getPortalAppModel().getOrganizations())
            {
                if (org.isActive())
                {
                    orgId = org.getId();
                }
            }
            if (orgId == null)
            {
                if (organization.getPortalAppModel().getOrganizations().isEmpty())
                {
                    toaster.showToast(R.string.something_went_wrong_try_again);
                    return;
                }
                orgId = organization.getPortalAppModel().getOrganizations().get(0).getId();
            }

        }
        else
        {
            // Non-district entries, and entries with no portal model at all, start with the saved
            // organization's own id.
            orgId = organization.getId();
        }

        hideStatusBar();
        // Before start-up begins, the selector is hidden and Glide's in-memory image cache is
        // cleared.
        container.setVisibility(View.GONE);
        Glide.get(this).clearMemory();
        // changeIcon gets the saved entry's own id, not the district member id chosen above, plus
        // a flag for whether its alternate base URL equals one fixed address.
        appIconService.changeIcon(organization.getId(), "https://www.school-portal.example".equals(organization.getAlternateBaseUrl()));
        SiaGlide.clearFallbackResourceId();

        startupService.start(this, orgId);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_add_organization:
                openPortalAppActivity();
                return true;
            case R.id.action_app_icon_settings:
                showAppIconSettingsDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAppIconSettingsDialog()
    {
        // The dialog is built once and kept; later calls only show it again if it is not already
        // visible. cancelable(false) forces a yes or no choice, and both buttons use the darker of
        // the navbar and navbar-text colours.
        if (appIconSettingsDialog == null)
        {
            int negativeColor = DisplayUtils
                    .chooseTheDarkerColor(organizationManager.getAppTheme().getNavbarColor(), organizationManager.getAppTheme()
                            .getNavbarTextColor());

            final PortalAppOrganizationsActivity activity = this;

            appIconSettingsDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(R.string.enable_app_icon_changes)
                    .content(R.string.app_icon_change_info_text)
                    .negativeText(R.string.no_always_show_the_default_icon)
                    .positiveText(R.string.yes)
                    .negativeColor(negativeColor)
                    .positiveColor(negativeColor)
                    .onNegative((dialog, which) ->
                    {
                // "No" resets the icon immediately and also disables changes. "Yes" only
                // re-enables changes and leaves the current icon as it is.
                activity.appIconService.resetIcon();
                activity.preferencesManager.setAppIconChangesDisabled(true);
                activity.toaster.showToast(R.string.app_icon_changes_disabled);
                    })
                    .onPositive((dialog, which) ->
                    {
                activity.preferencesManager.setAppIconChangesDisabled(false);
                activity.toaster.showToast(R.string.app_icon_changes_enabled);
                    })
                    .build();

            appIconSettingsDialog.show();
        }
        else if (!appIconSettingsDialog.isShowing())
        {
            appIconSettingsDialog.show();
        }
    }

    private void openPortalAppActivity()
    {
        // The network checker shows its own toast on failure, so this method just returns
        // silently.
        if (!networkCheckerService.checkNetworkAndShowToast())
        {
            return;
        }

        startActivity(PortalAppActivity_.intent(this).get());
    }

    /**
     * Runs on a background thread because unsubscribeOrg makes blocking network calls.
     */
    @Background
    protected void removeOrganization(final SavedOrganization organization)
    {
        if (organization == null)
        {
            deletionInProgress = false;
            return;
        }

        boolean unsubscribeSuccessful = false;

        // For a district, each member is unsubscribed in order and its preferences are cleaned up
        // at once. The first failure stops the loop, and members removed before it stay removed.
        // Example: members [1,2,3] with 2 failing removes 1, keeps 2 and 3, and reports failure.
        // An empty member list also reports failure.
        if (organization.getPortalAppModel() != null &&
                organization.getPortalAppModel().isDistrict() &&
                organization.getPortalAppModel().getOrganizations() != null)
        {
            for (PortalAppModel org : organization.getPortalAppModel().getOrganizations())
            {
                unsubscribeSuccessful = unsubscribeOrg(org.getId());
                if (unsubscribeSuccessful)
                {
                    cleanupPreferences(org.getId());
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            unsubscribeSuccessful = unsubscribeOrg(organization.getId());
        }

        if (unsubscribeSuccessful)
        {
            // The saved entry itself is removed only when every unsubscribe succeeded, and the
            // list is then reloaded.
            cleanupPreferences(organization.getId());

            organizationAdapter.loadOrganizations();

            toaster.showToast(R.string.success);
        }
        else
        {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
        // On success or failure the flag is cleared and a hide-progress broadcast is sent, so
        // cells respond again.
        deletionInProgress = false;
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
    }

    private void cleanupPreferences(int organizationId)
    {
        preferencesManager.removeSavedOrganization(organizationId);
        preferencesManager.removeSelectedNearbySchoolId(organizationId);
    }

    /**
     * Sends a subscribe=false request with the device's Firebase token; execute() blocks the
     * calling thread. Returns true only for a successful HTTP response whose body reports success.
     * A failed status, a null body or a thrown exception all return false.
     */
    private boolean unsubscribeOrg(int organizationId)
    {
        Subscription subscription = new Subscription();
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(false);

        ApiOperationResult removeDeviceResult;

        try
        {
            Response<ApiOperationResult> removeResponse = apiClient.instance()
                    .subscribe(organizationId, subscription)
                    .execute();

            removeDeviceResult = removeResponse.isSuccessful() ? removeResponse.body() : null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return removeDeviceResult != null && removeDeviceResult.isSuccess();
    }

    @Override
    public void onBackPressed()
    {
        // Two back presses within 2000 ms leave the screen. Example: a press at 0 ms shows the
        // toast, and a second press at 1500 ms exits; a second press at 2500 ms shows the toast
        // again, because the flag was already reset.
        if (this.doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
        }
        else
        {
            this.doubleBackToExitPressedOnce = true;
            this.toaster.showToast(R.string.press_back_again_to_exit);
            final PortalAppOrganizationsActivity activity = this;
            new Handler().postDelayed(() -> activity.doubleBackToExitPressedOnce = false, 2000L);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        // A touch-down outside the currently focused text field clears its focus and hides the
        // keyboard. Every event is still passed on to the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (v instanceof EditText)
            {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY()))
                {
                    v.clearFocus();
                    Utils.hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every return to this screen broadcasts a hide-progress intent, so any progress indicator
        // left visible is cleared.
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
    }

    @Override
    protected View getProgressIndicatorView()
    {
        // This override gives SiaActivity the progress bar bound from orgSelectorProgress.
        return this.progressIndicator;
    }
}
