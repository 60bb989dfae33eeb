/*
 * Routes app launch to the right first screen. After injection it settles the UI language, applies
 * the deployment configuration and, when the feature check calls for it, asks the user to confirm
 * being 18 or older. Then start loads preloaded content and chooses between the video tour, a
 * notification's organization, the login screen, organization pickers or the main app, depending
 * on app type, login type and saved preferences. For the multi-site type with nothing saved or
 * configured, it fetches the district setup on a background thread and branches on quick setup.
 * onCreate hides the system bars and creates the news notification channel.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.LoginType;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreloadedContentService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class StarterActivity extends Activity {
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected PreloadedContentService preloadedContentService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected DistrictService districtService;
    @Bean
    protected DistrictSavedOrganizationService districtSavedOrganizationService;
    @Bean
    protected StartupService startupService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected ApiClient apiClient;
    /**
     * Filled from the launching intent. A notification organization id other than null or 0 sends
     * start straight to that organization, together with the news, special and conversation ids.
     */
    @Extra
    protected String notificationConversationId;
    @Extra
    protected Integer notificationOrgId;
    @Extra
    protected Integer notificationNewsId;
    @Extra
    protected Integer notificationSpecialId;
    /**
     * Passed on to the startup service when the main screen opens.
     */
    @Extra
    protected boolean fromVideoTour;
    /**
     * Kept so that onDestroy can dismiss the dialog if it is still showing.
     */
    private AlertDialog over18Dialog;

    /**
     * Static flag set on every onCreate and never cleared in this class, so once this activity has
     * been created it stays true for the rest of the process.
     */
    public static boolean initialized = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StarterActivity.initialized = true;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            
            String channelId = "newschannel";
            CharSequence channelName = "News";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // High importance lets news notifications show as heads-up alerts, with lights and
            // vibration enabled.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @AfterInject
    protected void afterInject() {
        // The language is settled first, then the configuration, and only then the dialog or
        // start, both of which read the configuration.
        setupLocale();
        deploymentConfiguration.setupDeploymentConfiguration(this, true);
        showOver18DialogIfNeeded();
    }

    private void setupLocale() {
        // A language is only picked when none is saved. The device language is kept if it is
        // supported; a device set to an unsupported language gets "en".
        if (preferencesManager.getSelectedLanguageGTranCode() == null) {
            String deviceLanguageCode = Locale.getDefault().getLanguage();
            if (LanguageModel.isSupported(this, deviceLanguageCode)) {
                preferencesManager.setSelectedLanguageGTranCode(deviceLanguageCode);
            } else {
                preferencesManager.setSelectedLanguageGTranCode("en");
            }
        }
    }

    private void showOver18DialogIfNeeded() {
        // The dialog appears only when the feature check asks for it and no earlier confirmation
        // was saved; otherwise start runs at once.
        if (!preferencesManager.isOver18Confirmed() && FeatureChecker.showOver18Dialog(this)) {
            StarterActivity activity = this;
            over18Dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.siaAlertDialog))
                    .setTitle(getString(R.string.welcome))
                    .setMessage(getString(R.string.over_18_question))
                    .setPositiveButton(getString(R.string.over_18), (dialog, which) -> {
                        // The confirmation is saved before start, so later launches skip the
                        // dialog.
                        activity.preferencesManager.setOver18Confirmed(true);
                        dialog.dismiss();
                        activity.start();
                    })
                    .setNegativeButton(getString(R.string.under_18), (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                    })
                    .create();
            // Not cancelable, so back or an outside tap cannot close it without a choice.
            over18Dialog.setCancelable(false);
            over18Dialog.show();
        } else {
            start();
        }
    }

    private void startMainActivity(int orgId, @Nullable Integer notificationNewsId, @Nullable Integer notificationSpecialId, String conversationId) {
        // The API base URL is set before startup so that its requests go to the organization's own
        // server when one is saved.
        setupRestServiceWithSavedBaseUrl(orgId);
        startupService.start(this, orgId, notificationNewsId, notificationSpecialId, conversationId, fromVideoTour);
    }

    private void startLoginActivity() {
        startActivity(LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).get());
    }

    private void startVideoTourActivity() {
        startActivity(VideoTourActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).get());
    }

    private void setupRestServiceWithSavedBaseUrl(int orgId) {
        // Uses the first saved organization with this id. If none matches, or its alternate URL is
        // null or empty, the client keeps its current base URL.
        for (SavedOrganization org : preferencesManager.getSavedOrganizations()) {
            if (org.getId() == orgId) {
                if (!StringUtils.isNullOrEmpty(org.getAlternateBaseUrl())) {
                    apiClient.setupInstance(org.getAlternateBaseUrl());
                }
                break;
            }
        }
    }

    private void startDistrictOrganizationsActivity() {
        int orgId = deploymentConfiguration.getOrgId();
        if (orgId > 0) {
            // a configured organization is opened directly
            startDistrictOrganizationsActivity(orgId);
        } else {
            startDistrictOrganizationsActivity(null);
        }
    }

    /**
     * A null id falls back to the last organization used. For example, with no configured id and
     * last organization 12 the main screen opens for 12; with no last organization the district
     * organization list opens.
     */
    private void startDistrictOrganizationsActivity(Integer orgId) {
        if (orgId == null) {
            orgId = preferencesManager.getLastOrganization();
        }
        if (orgId != null) {
            setupRestServiceWithSavedBaseUrl(orgId);
            // The chosen organization is recorded with the district service before the main screen
            // starts.
            districtSavedOrganizationService.setSavedOrganization(orgId);
            startMainActivity(orgId, null, null, null);
        } else {
            Intent i = DistrictOrganizationsActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).get();
            startActivity(i);
        }
    }

    private void startPortalAppActivity() {
        // Reopens the last organization when one is stored. Otherwise a missing or empty saved
        // list leads to the portal screen, and a non-empty one leads to the saved organization
        // list.
        Integer orgId = preferencesManager.getLastOrganization();
        if (orgId != null) {
            setupRestServiceWithSavedBaseUrl(orgId);
            districtSavedOrganizationService.setSavedOrganization(orgId);
            startMainActivity(orgId, null, null, null);
        } else {
            List<SavedOrganization> organizations = preferencesManager.getSavedOrganizations();
            if (organizations == null || organizations.size() == 0) {
                Intent i = PortalAppActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).get();
                startActivity(i);
            } else {
                Intent i = PortalAppOrganizationsActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).get();
                startActivity(i);
            }
        }
    }

    private void start() {
        // Content loading is triggered on every path, before any screen is chosen.
        this.preloadedContentService.loadContent();
        // An unfinished tour, when the tour is enabled, takes priority over notifications and app
        // type.
        if (deploymentConfiguration.isVideoTourEnabled() && !preferencesManager.isVideoTourCompleted()) {
            startVideoTourActivity();
            return;
        }
        // A notification organization id other than null or 0 bypasses both app-type routing and
        // the login checks.
        if (notificationOrgId != null && notificationOrgId != 0) {
            startMainActivity(notificationOrgId, notificationNewsId, notificationSpecialId, notificationConversationId);
        } else {
            switch (deploymentConfiguration.getAppType()) {
                case PORTAL:
                    startPortalAppActivity();
                    break;
                case STANDALONE: {
                    // Login is checked for the configured organization only. The break leaves the
                    // switch so that the main screen is not started.
                    if (deploymentConfiguration.getLoginType() == LoginType.REQUIRED
                            || deploymentConfiguration.getLoginType() == LoginType.REGISTER_FIRST) {
                        if (!preferencesManager.isLoginCompleted(deploymentConfiguration.getOrgId()) &&
                                !preferencesManager.isLoginSkipped(deploymentConfiguration.getOrgId())) {
                            startLoginActivity();
                            break;
                        }
                    }
                    startMainActivity(deploymentConfiguration.getOrgId(), notificationNewsId, notificationSpecialId, notificationConversationId);
                }
                break;
                case MULTI_SITE:
                    // A configured organization id other than 0 is enough to skip district setup,
                    // in the same way that having saved organizations is.
                    boolean fullSilentLogin = deploymentConfiguration.getOrgId() != 0;

                    if (fullSilentLogin || preferencesManager.getSavedOrganizations().size() != 0) {
                        if (deploymentConfiguration.getLoginType() == LoginType.REQUIRED
                                || deploymentConfiguration.getLoginType() == LoginType.REGISTER_FIRST) {
                            // In this mode, any completed or skipped login is enough; it need not
                            // be for a particular organization.
                            if (!preferencesManager.isAnyLoginCompleted() && !preferencesManager.isAnyLoginSkipped()) {
                                startLoginActivity();
                                break;
                            }
                        }
                        startDistrictOrganizationsActivity();
                    } else {
                        // With no configured id and no saved organizations, the district setup
                        // decides where to go.
                        fetchDistrictSetupModelAndStart();
                    }
                    break;
            }
        }
    }

    @Background
    protected void fetchDistrictSetupModelAndStart() {
        DistrictSetupModel districtSetupModel = this.districtService.getDistrictSetupModel(false, true);
        // A null model is treated as no network: only the dialog is shown and no screen is
        // started, so the user stays on this activity.
        if (districtSetupModel == null) {
            showNoNetworkDialog();
        } else {
            // Quick setup sends the user to district setup. Otherwise the login gating matches the
            // multi-site branch in start.
            if (districtSetupModel.isEnableQuickSetup()) {
                Intent i = DistrictSetupActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).get();
                startActivity(i);
            } else {
                if (deploymentConfiguration.getLoginType() == LoginType.REQUIRED
                        || deploymentConfiguration.getLoginType() == LoginType.REGISTER_FIRST) {
                    if (!preferencesManager.isAnyLoginCompleted() && !preferencesManager.isAnyLoginSkipped()) {
                        startLoginActivity();
                    } else {
                        startDistrictOrganizationsActivity();
                    }
                } else {
                    startDistrictOrganizationsActivity();
                }
            }
        }
    }

    /**
     * REUSE runs the method directly when already on the main thread and posts it there from other
     * threads, such as the background fetch.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNoNetworkDialog() {
        // The fetch may finish after the activity has begun closing, when showing a dialog would
        // fail.
        if (isFinishing()) {
            return;
        }
        Dialog dlg = Utils.getNetworkUnreachableDialog(this);
        dlg.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing an open over-18 dialog keeps its window from outliving the activity.
        if (over18Dialog != null) {
            over18Dialog.dismiss();
        }
    }
}
