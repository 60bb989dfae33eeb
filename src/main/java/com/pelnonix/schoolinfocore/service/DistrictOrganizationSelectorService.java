/*
 * Handles picking an organization from the district list. It saves the organization, decides
 * whether login is needed first, and then starts the organization, opens login, offers
 * self-registration roles or explains that access is missing. openOrganization runs on the UI
 * thread, while the auth check and role update run in the background and return to the UI through
 * the UI-thread methods. The activity passed to openOrganization is kept in a field for all later
 * steps. Its selectionInProgress flag blocks further selections until selectOrganizationDone
 * clears it.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView_;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit2.Response;

@EBean(scope = EBean.Scope.Singleton)
public class DistrictOrganizationSelectorService {
    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected SubscriptionService subscriptionService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected StartupService startupService;

    @Bean
    protected RoleService roleService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;

    @Bean
    protected AppIconService appIconService;

    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Activity from the latest openOrganization call, used by every later step. It is assigned
     * before the in-progress check, so even a rejected call replaces it.
     */
    private DistrictOrganizationsActivity activity;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void openOrganization(
            DistrictOrganizationsActivity activity,
            DistrictOrganizationModel organization
    ) {
        this.activity = activity;

        // Ignores further taps while a previous selection is still running.
        if (this.activity.selectionInProgress) {
            return;
        }

        // Each newly opened organization starts on the first page of the home grid.
        preferencesManager.setCurrentHomeGridPage(0);

        this.activity.selectionInProgress = true;

        this.activity.showProgress();

        //Save into repository
        SavedOrganization savedOrganization = new SavedOrganization();
        savedOrganization.setId(organization.getId());
        savedOrganization.setName(organization.getName());
        savedOrganization.setIconUrl(organization.getLogoId());

        // Saved before the login decision, so the organization is remembered even when login is
        // later abandoned.
        preferencesManager.addOrUpdateOrganization(savedOrganization);

        // Login is needed only when the district requires organization-level auth and the user has
        // neither completed nor skipped login for this organization. Example: a completed login
        // for id 7 lets id 7 start directly.
        boolean isLoginNeeded = organizationManager.getAppSettings().getDistrictInfo().isRequireOrganizationLevelAuth()
                && !preferencesManager.isLoginCompleted(organization.getId())
                && !preferencesManager.isLoginSkipped(organization.getId());

        if (isLoginNeeded) {
            // Getting latest authOptions for organization
            checkOrganizationAuthOptions(organization);
        } else {
            startOrganization(organization);
        }
    }

    @Background
    protected void checkOrganizationAuthOptions(DistrictOrganizationModel organization) {
        AuthOptions authOptions = null;
        try {
            Response<AuthOptions> authOptionResponse = apiClient.instance().getOrganizationAuthOptions(organization.getId()).execute();
            if (authOptionResponse.isSuccessful()) {
                authOptions = authOptionResponse.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Trying to get auth options from cache
        if (authOptions == null) {
            AppSettings appSettings = appSettingsService.getAppSettingsFromCache(organization.getId());
            if (appSettings != null) {
                authOptions = appSettings.getAuthOptions();
            }
        }

        if (authOptions == null) {
            selectOrganizationDone(activity.getString(R.string.something_went_wrong_try_again));
            return;
        }

        // Organizations that do not use login start straight away.
        if (!authOptions.isLoginEnabled()) {
            startOrganization(organization);
            return;
        }

        // Order matters here. No profile leads to login, and an existing connection starts the
        // organization. Open self-registration with at least one role offers the role picker, and
        // any other case tells the user that access is missing.
        UserProfileModel userProfile = userProfileService.getLatestUserProfile();

        if (userProfile == null) {
            startLoginActivity(organization.getId());
        } else if (userProfile.isConnectedToOrganization(organization.getId())) {
            startOrganization(organization);
        } else if (authOptions.isRegistrationEnabled() && authOptions.getSelfRegistrationRoles() != null && authOptions.getSelfRegistrationRoles().size() > 0) {
            showRoleSelectorDialog(
                    organization,
                    authOptions.getSelfRegistrationRoles()
            );
        } else {
            // Clears the busy state first, so the list is usable again behind the dialog.
            selectOrganizationDone();
            showLoginHelpDialog(authOptions.getLoginHelp(), organization.getName());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showLoginHelpDialog(String loginHelp, String organizationName) {
        loginHelp = StringUtils.isNullOrEmpty(loginHelp) ? activity.getString(R.string.default_login_help_text) : loginHelp;

        // The message joins the sentence and the help text with an HTML line break tag, and
        // contentView.load receives it as is.
        final String message = activity.getString(R.string.your_account_does_not_have_access_to)
                + " " + organizationName + ". <br/>" + loginHelp;

        final Drawable notificationIcon = ContextCompat.getDrawable(activity, R.drawable.cross_icon);
        // Tints the cross icon with whichever of the navbar color and navbar text color
        // DisplayUtils picks as darker.
        ImageUtils.setColorFilter(notificationIcon, DisplayUtils.chooseTheDarkerColor(organizationManager.getAppTheme().getNavbarColor(), organizationManager.getAppTheme().getNavbarTextColor()));

        final LoginHelpDialogContentView contentView = LoginHelpDialogContentView_.build(activity);

        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.oops)
                .icon(notificationIcon)
                .customView(contentView, true)
                .cancelable(true)
                .build();

        // load needs the built dialog, so it runs after build and before show.
        contentView.load(activity, dialog, message, organizationManager.getAppTheme().getNavbarColor(), true);
        dialog.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startLoginActivity(int organizationId) {
        // Opens login for the chosen organization id with the CLEAR_TOP and NEW_TASK flags.
        final Intent intent = LoginActivity_
                .intent(activity)
                .startOrgId(organizationId)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .get();

        activity.startActivity(intent);
    }

    /**
     * Ends the selection without a toast. Going through the one-argument method keeps its
     * UI-thread dispatch.
     */
    private void selectOrganizationDone() {
        selectOrganizationDone(null);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void selectOrganizationDone(String message) {
        activity.hideProgress();

        this.activity.selectionInProgress = false;

        if (message != null) {
            toaster.showToast(message);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startOrganization(DistrictOrganizationModel organization) {
        organizationManager.clearAppSettings();
        // The country match ignores case, so "CANADA" counts; a null country counts as not Canada.
        boolean isCanada = organization.getCountry() != null && organization.getCountry().toLowerCase().equals("canada");
        appIconService.changeIcon(organization.getId(), isCanada);
        subscriptionService.subscribeForOrganization(organization.getId());
        activity.loadingMode();
        startupService.start(activity, Integer.valueOf(organization.getId()));
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showRoleSelectorDialog(
            final DistrictOrganizationModel organization,
            final List<AppRole> roles
    ) {
        // The callback receives the picked role and its dialog. The role update starts in the
        // background and the dialog closes at once, without waiting for the result.
        roleSelectorDialogFactory.showRoleSelectorDialog(
                activity,
                roles,
                new RoleSelectedRunnable() {
                    @Override
                    public void run() {
                        DistrictOrganizationSelectorService.this.onRoleSelected(
                                getAppRole(),
                                organization,
                                roles
                        );

                        getDialog().dismiss();
                    }
                }
        );
    }

    @Background
    protected void onRoleSelected(
            AppRole appRole,
            DistrictOrganizationModel organization,
            List<AppRole> selfRegRoles
    ) {
        RoleUpdateResult roleUpdateResult = roleService.updateRole(appRole, organization.getId());
        if (!roleUpdateResult.isSuccess()) {
            toaster.showToast(roleUpdateResult.getErrorMessage());
            showRoleSelectorDialog(
                    organization,
                    selfRegRoles
            );
        } else {
            DistrictOrganizationSelectorService.this.startOrganization(organization);
        }
    }
}
