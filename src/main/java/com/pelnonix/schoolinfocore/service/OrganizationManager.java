/*
 * Holds the selected organization id and its app settings in memory, shared through a singleton,
 * and derives display data from them. It yields menu titles for system functions, the home and "my
 * schools" titles, singular and plural organization terminology, and the app theme. Each getter
 * falls back to a string resource or the default theme when settings or values are missing. State
 * changes only through the setters; no settings are loaded here.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class OrganizationManager {

    @RootContext
    protected Context context;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DistrictService districtService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    /**
     * Starts at 0 and is never read from preferences here, so callers see whatever was last set.
     */
    private int currentOrgId;
    /**
     * Null until setAppSettings is called, and null again after clearAppSettings. Title lookups
     * then return their fallbacks and getAppTheme returns the default theme.
     */
    private AppSettings appSettings;

    public int getCurrentOrgId() {
        return currentOrgId;
    }

    public void setCurrentOrgId(int currentOrgId) {
        this.currentOrgId = currentOrgId;
    }

    /**
     * Walks sections in order and then items in order, returning the first item whose system
     * function matches. If a function appears in two sections, the name from the earlier one wins.
     * Without settings or without a match, the result is "".
     */
    public String getTitleForAppFunction(AppSystemFunction appSystemFunction) {
        String title = "";

        if (appSettings == null) return title;

        List<MenuSection> menuSections = appSettings.getMenuSections();

        for (MenuSection menuSection : menuSections) {
            for (MenuItem menuItem : menuSection.getMenuItems()) {
                if (menuItem.getSystemFunction() == appSystemFunction) {
                    return menuItem.getName();
                }
            }
        }

        return title;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public void clearAppSettings() {
        appSettings = null;
    }

    /**
     * Uses the same first-match search for the Newsfeed item, but the fallback "Home" string comes
     * from the passed context, not the injected one.
     */
    public String getHomeTitle(Context context) {
        String result = context.getString(R.string.Home);

        if (appSettings == null) return result;

        List<MenuSection> menuSections = appSettings.getMenuSections();

        for (MenuSection menuSection : menuSections) {
            for (MenuItem menuItem : menuSection.getMenuItems()) {
                if (menuItem.getSystemFunction() == AppSystemFunction.Newsfeed) {
                    return menuItem.getName();
                }
            }
        }

        return result;
    }

    /**
     * Priority order: the title stored in preferences, then the resource named by the deployment
     * configuration, then R.string.My_Schools. Example: with an empty stored title and a
     * configured resource name, the text of that named resource is returned.
     */
    public String getMySchoolsTitle() {
        String result = context.getString(R.string.My_Schools);

        if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorMenuTitle())) {
            result = preferencesManager.getOrganizationSelectorMenuTitle();
        } else if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesTextResourceName())) {
            result = Utils.getStringResourceByName(context, deploymentConfiguration.getMySitesTextResourceName());
        }

        return result;
    }

    public String getOrganizationTerminology() {
        DistrictSetupModel districtSetupModel = districtService.getDistrictSetupModelCache(false);
        // Reads the cached district setup. Both a missing cache and empty terminology fall back to
        // the school string resource.
        String organizationTerminology = (districtSetupModel != null) ?
                districtSetupModel.getDistrictModel().getOrganizationTerminology() :
                null;

        if (StringUtils.isNullOrEmpty(organizationTerminology)) {
            organizationTerminology = context.getString(R.string.school);
        }

        return organizationTerminology;
    }

    public String getOrganizationTerminologyPlural() {
        DistrictSetupModel districtSetupModel = districtService.getDistrictSetupModelCache(false);
        // The plural form follows the same fallback rule, ending at the schools string resource.
        String organizationTerminologyPlural = (districtSetupModel != null) ?
                districtSetupModel.getDistrictModel().getOrganizationTerminologyPlural() : null;

        if (StringUtils.isNullOrEmpty(organizationTerminologyPlural)) {
            organizationTerminologyPlural = context.getString(R.string.schools);
        }

        return organizationTerminologyPlural;
    }

    public AppTheme getAppTheme() {
        // The default theme is used when either the settings or their theme is null.
        if (appSettings != null && appSettings.getAppTheme() != null) {
            return appSettings.getAppTheme();
        } else {
            return AppTheme.getDefaultTheme();
        }
    }
}
