package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Intent;

import com.pelnonix.schoolinfocore.activity.StarterActivity_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Starts the app again on the current organization after something changed what the user may
 * see, such as their role.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppReloadService {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Runs in the background. The cached content is marked for a full reload and the first-start
     * steps of the organization run again, its settings are fetched anew, and the app restarts
     * from StarterActivity on the same organization in a fresh task, the way MainActivity restarts
     * after new settings.
     */
    @Background
    public void reloadApp(Activity activity) {
        int orgId = organizationManager.getCurrentOrgId();

        contentManager.clearAllRevisionHash();
        preferencesManager.setFirstStartCompleted(orgId, false);
        appSettingsService.getAppSettingsFromNetwork(orgId);

        activity.finish();
        activity.startActivity(
                StarterActivity_.intent(activity)
                        .notificationOrgId(orgId)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .get());
    }
}
