/*
 * Drives the steps that open an organization and hand over to MainActivity. start records the
 * launch extras, resets cached app settings, remembers the organization, starts a background
 * conversation prefetch and marks the organization active within its saved district. App settings
 * are then loaded on a background thread, from cache first and the network second, with up to five
 * attempts when the result comes back empty. On success, the first start for an organization runs
 * one-time setup, then MainActivity opens and the startup flag is cleared.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Intent;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.db.ConversationRepository;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class StartupService  {

    private Integer orgId;
    private Integer newsId;
    private boolean fromVideoTour;
    private String conversationId;
    private Integer specialNotificationId;
    
    private Activity activity;

    /**
     * Counts empty app-settings results in the current startup; reset by each start call.
     */
    private int retryCounter;
    private static final int MAX_RETRY_COUNT = 5;
    // Flag to disable multiple invocations while a startup is already running.
    private boolean startupInProgress = false;

    @Bean
    protected ContentCheckerService contentCheckerService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected ConversationService conversationService;
    @Bean
    protected ConversationRepository conversationRepository;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected ResourceCachingService resourceCachingService;
    @Bean
    protected ReachService reachService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected PreloadedContentService preloadedContentService;

    public void start(Activity activity, Integer orgId) {
       start(activity, orgId, null, null, null, false);
    }
    public void start(Activity activity, Integer orgId, Integer newsId, Integer specialNotificationId, String conversationId, boolean fromVideoTour) {
        // fromVideoTour is assigned after this check, so a repeated call does not change the value
        // the running startup passes to MainActivity.
        if (startupInProgress) {
            return;
        }

        this.fromVideoTour = fromVideoTour;
        this.activity = activity;
        retryCounter = 0;
        // Cleared in startMainActivity, or when app settings fail to load after all retries, so a
        // later call on this instance can start again.
        startupInProgress = true;

        preloadedContentService.loadContent();

        // Must be set before fetchConversationData and beginLoadAppSettings, which read this field
        // on background threads.
        this.orgId = orgId;

        // Store the incoming newsId, specialNotificationId, and conversationId.
        this.newsId = newsId;
        this.specialNotificationId = specialNotificationId;
        this.conversationId = conversationId;

        // Reset the AppSetting cached values
        organizationManager.clearAppSettings();
        organizationManager.setCurrentOrgId(orgId);
        preferencesManager.setLastOrganization(orgId);
        fetchConversationData();
        SiaGlide.clearFallbackResourceId();
        markAsActiveApp(orgId);
        beginLoadAppSettings();
    }

    @Background
    protected void fetchConversationData()
    {
        // Each fetch runs only when the repository has no cache for this organization.
        if(!conversationRepository.hasConversationsCache(this.orgId)) {
            conversationService.getConversations(1);
        }
        if(!conversationRepository.hasParticipantsCache(this.orgId)) {
            conversationService.getAvailableParticipants(this.orgId);
        }
    }

    /**
     * Scans saved apps for a district whose member list contains orgId; in the first such district
     * the matching member is set active and all others inactive, and the app is saved back.
     * Non-district apps, and orgs outside every district, leave preferences untouched.
     */
    private void markAsActiveApp(int orgId) {
        List<SavedOrganization> savedApps = preferencesManager.getSavedOrganizations();
        if (savedApps == null || savedApps.size() == 0) {
            return;
        }

        for (SavedOrganization app : savedApps) {

            if (app.getPortalAppModel() != null && app.getPortalAppModel().isDistrict() && app.getPortalAppModel().getOrganizations() != null) {
                boolean isWithinDistrict = false;
                for (PortalAppModel district : app.getPortalAppModel().getOrganizations()) {
                    if (district.getId() == orgId) {
                        isWithinDistrict = true;
                        break;
                    }
                }
                if (isWithinDistrict) {
                    for (PortalAppModel district : app.getPortalAppModel().getOrganizations()) {
                        district.setActive(district.getId() == orgId);
                    }
                    preferencesManager.addOrUpdateOrganization(app);
                    return;
                }
            }

        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void startMainActivity() {

        // The clear-task flags remove the launching activity and the rest of its task, so
        // MainActivity becomes the task's root.
        Intent intent = MainActivity_.intent(activity)
                .orgId(orgId)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .newsId(newsId)
                .specialNotificationId(specialNotificationId)
                .conversationId(conversationId)
                .fromVideoTour(fromVideoTour)
                .get();

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        // Flag that startup is complete
        startupInProgress = false;
    }

    @Background
    protected void beginLoadAppSettings() {
        // Runs on a background thread; a cached result skips the network request.
        AppSettings appSettings = appSettingsService.getAppSettingsFromCache(orgId);
        if (appSettings == null) {
            appSettings = appSettingsService.getLatestAppSettings(orgId);
        }
        // loadingFinished runs on this same background thread, and a retry starts straight away
        // with no delay.
        loadingFinished(appSettings);
    }

    private void loadingFinished(AppSettings appSettings) {

        if (appSettings == null) {
            retryCounter++;
            // Five attempts in total: empty results 1 to 4 each trigger a retry, and the fifth
            // empty result clears the flag and shows the dialog.
            if (retryCounter >= MAX_RETRY_COUNT) {
                startupInProgress = false;
                showNoNetworkDialog();
            } else {
                beginLoadAppSettings();
            }
            return;
        }

        SiaGlide.clearFallbackResourceId();
        // Settings are stored before the first-start work and before MainActivity opens.
        organizationManager.setAppSettings(appSettings);

        // One-time setup per organization: alerts default to on only when no state is stored,
        // announcements and contents are requested, and then the flag stops this from running
        // again.
        if (!preferencesManager.isFirstStartCompleted(orgId)) {

            if (preferencesManager.getMyAlertsState(orgId) == null) {
                preferencesManager.setMyAlertEnabled(orgId, true);
            }

            reachService.getAnnouncements();
            contentCheckerService.checkContents();
            preferencesManager.setFirstStartCompleted(orgId, true);
        }

        startMainActivity();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNoNetworkDialog() {

        // Skips the dialog when no activity was given or it is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Utils.getNetworkUnreachableDialog(activity).show();
    }

}
