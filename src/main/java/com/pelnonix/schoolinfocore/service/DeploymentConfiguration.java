/*
 * Reads deployment settings from the app's manifest meta-data and holds them in one shared
 * instance. setupDeploymentConfiguration reads each key in its own try block, so a missing,
 * malformed or unreadable value leaves only that setting at its default. It then hands the strings
 * to setup, which maps the app and login type text to enums, stores every value, marks setup
 * complete and can point the ApiClient at the resolved base URL. Until setup has run, the getters
 * return zero, false or null, and isSetupCompleted tells callers whether it has run.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DeploymentConfiguration {
    /**
     * Comes from the OrgId meta-data and stays 0 when the key is absent or not numeric. setOrgId
     * can replace it afterwards.
     */
    private int orgId;

    /**
     * Comes from the SiteId meta-data, 0 when absent or not numeric.
     * DistrictSavedOrganizationService uses it as the key for listing district organizations.
     */
    private int siteId;

    /**
     * PORTAL unless the AppType meta-data reads standalone or multi-site in any letter case; null
     * before setup.
     */
    private AppType appType;

    /**
     * NONE unless the LoginType meta-data names one of the other types in any letter case; null
     * before setup.
     */
    private LoginType loginType;

    /**
     * Once setup has run this always starts with http, because other values fall back to the
     * built-in default.
     */
    private String baseUrl;

    /**
     * Application label from the package manager, or the built-in default name when the label
     * cannot be read as a String.
     */
    private String appName;

    // Resource identifier of text used on the MySites screen
    private String mySitesTextResourceName;

    // Resource identifier of text used on the MySites screen as title
    private String mySitesTitleTextResourceName;

    // Resource identifier of text used on the SelectYourSite screen
    private String selectYourSiteTextResourceName;

    /**
     * Raw MySitesIcon meta-data text, null when the key is absent.
     */
    private String mySitesIcon;

    /**
     * Raw MyAlertsSitesIcon meta-data text, null when the key is absent.
     */
    private String myAlertsSitesIcon;

    /**
     * Written directly by setupDeploymentConfiguration rather than by setup. An absent key keeps
     * the earlier value, which starts as false.
     */
    private boolean videoTourEnabled;

    /**
     * Handled the same way as videoTourEnabled.
     */
    private boolean debugMode;

    /**
     * Becomes true at the end of setup and is never cleared.
     */
    private boolean setupCompleted;

    @Bean
    protected ApiClient apiClient;

    /**
     * The only setter. It overrides the id read from meta-data, even after setup, and a later
     * setup call overwrites it again.
     */
    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getSiteId() {
        return siteId;
    }

    public AppType getAppType() {
        return appType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getMySitesTextResourceName() {
        return mySitesTextResourceName;
    }

    public String getMySitesTitleTextResourceName() {
        return mySitesTitleTextResourceName;
    }

    public String getSelectYourSiteTextResourceName() {
        return selectYourSiteTextResourceName;
    }

    public String getMySitesIcon() {
        return mySitesIcon;
    }

    public String getMyAlertsSitesIcon() {
        return myAlertsSitesIcon;
    }

    public boolean isVideoTourEnabled() {
        return videoTourEnabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isSetupCompleted() {
        return setupCompleted;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Reads all settings from the manifest and applies them. updateApiClient decides whether the
     * ApiClient is rebuilt for the resolved base URL.
     */
    public void setupDeploymentConfiguration(Context context, boolean updateApiClient) {
        // These fallbacks apply when a key is missing or unusable; the base URL default applies
        // only through the check further down.
        String defaultAppType = "portal";
        String defaultLoginType = "none";
        String defaultBaseUrl = "https://admin.example";
        String defaultAppName = "ExampleApp";

        PackageManager packageManager = context.getPackageManager();
        // Stays null if the package lookup fails, so every later read throws inside its own try
        // and keeps its default.
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int orgId = 0;
        try {
            // Example: meta-data 42 becomes the text "42" and then 42. An absent key becomes the
            // text "null", whose parse fails and leaves 0.
            orgId = Integer.valueOf(String.valueOf(applicationInfo.metaData.get("OrgId")));
        } catch (Exception e) {
        }
        int siteId = 0;
        try {
            siteId = Integer.valueOf(String.valueOf(applicationInfo.metaData.get("SiteId")));
        } catch (Exception e) {
        }
        String appType = defaultAppType;
        try {
            // Each text key is read only when present, so an absent key keeps the value set just
            // above instead of becoming the text "null".
            if (applicationInfo.metaData.get("AppType") != null){
                appType = String.valueOf(applicationInfo.metaData.get("AppType"));
            }
        } catch (Exception e) {
        }
        String baseUrl = null;
        try {
            if (applicationInfo.metaData.get("BaseUrl") != null){
                baseUrl = String.valueOf(applicationInfo.metaData.get("BaseUrl"));
            }
        } catch (Exception e) {
        }
        String appName = defaultAppName;
        try {
            // The cast fails when the label is not a plain String, and the default name is kept.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e){
        }

        String mySitesTextResourceName = null;
        try {
            if (applicationInfo.metaData.get("MySitesText") != null){
                mySitesTextResourceName = String.valueOf(applicationInfo.metaData.get("MySitesText"));
            }
        } catch (Exception e) {
        }

        String mySitesTitleTextResourceName = null;
        try {
            if (applicationInfo.metaData.get("MySitesTitleText") != null){
                mySitesTitleTextResourceName = String.valueOf(applicationInfo.metaData.get("MySitesTitleText"));
            }
        } catch (Exception e) {
        }

        String selectYourSiteTextResourceName = null;
        try {
            if (applicationInfo.metaData.get("SelectYourSiteText") != null){
                selectYourSiteTextResourceName = String.valueOf(applicationInfo.metaData.get("SelectYourSiteText"));
            }
        } catch (Exception e) {
        }

        String mySitesIcon = null;
        try {
            if (applicationInfo.metaData.get("MySitesIcon") != null){
                mySitesIcon = String.valueOf(applicationInfo.metaData.get("MySitesIcon"));
            }
        } catch (Exception e) {
        }

        String myAlertsSitesIcon = null;
        try {
            if (applicationInfo.metaData.get("MyAlertsSitesIcon") != null){
                myAlertsSitesIcon = String.valueOf(applicationInfo.metaData.get("MyAlertsSitesIcon"));
            }
        } catch (Exception e) {
        }

        String loginType = defaultLoginType;
        try {
            if (applicationInfo.metaData.get("LoginType") != null){
                loginType = String.valueOf(applicationInfo.metaData.get("LoginType"));
            }
        } catch (Exception e) {
        }

        try {
            if (applicationInfo.metaData.get("DebugMode") != null){
                // Boolean.valueOf is true only for the text true in any case, so values such as
                // "yes" or "1" give false.
                debugMode = Boolean.valueOf(String.valueOf(applicationInfo.metaData.get("DebugMode")));
            }
        } catch (Exception e) {
        }

        try {
            if (applicationInfo.metaData.get("VideoTourEnabled") != null){
                videoTourEnabled = Boolean.valueOf(String.valueOf(applicationInfo.metaData.get("VideoTourEnabled")));
            }
        } catch (Exception e) {
        }

        // This is a prefix test only. http and https URLs both pass, while a missing, empty or
        // other-scheme value becomes the default.
        if (StringUtils.isNullOrEmpty(baseUrl) || !baseUrl.startsWith("http")) {
            baseUrl = defaultBaseUrl;
        }

        setup(
                appType,
                orgId,
                siteId,
                baseUrl,
                appName,
                mySitesTextResourceName,
                mySitesTitleTextResourceName,
                selectYourSiteTextResourceName,
                mySitesIcon,
                myAlertsSitesIcon,
                loginType,
                updateApiClient
        );
    }

    /**
     * Converts the raw strings to enums and stores every value. appType and loginType must be
     * non-null, and setupDeploymentConfiguration guarantees this through its defaults.
     */
    private void setup(
            String appType,
            int orgId,
            int siteId,
            String baseUrl,
            String appName,
            String mySitesTextResourceName,
            String mySitesTitleTextResourceName,
            String selectYourSiteTextResourceName,
            String mySitesIcon,
            String myAlertsSitesIcon,
            String loginType,
            boolean updateApiClient
    ) {
        // Starts from the fallback and replaces it only on a recognised name, so unknown text such
        // as "kiosk" stays PORTAL.
        this.appType = AppType.PORTAL;
        if ("standalone".equals(appType.toLowerCase())) {
            this.appType = AppType.STANDALONE;
        } else if ("multi-site".equals(appType.toLowerCase())) {
            this.appType = AppType.MULTI_SITE;
        }

        // Matching ignores case: "Register_First" becomes REGISTER_FIRST, and anything
        // unrecognised becomes NONE.
        this.loginType = LoginType.NONE;
        if ("required".equals(loginType.toLowerCase())) {
            this.loginType = LoginType.REQUIRED;
        } else if ("optional".equals(loginType.toLowerCase())) {
            this.loginType = LoginType.OPTIONAL;
        } else if ("register_first".equals(loginType.toLowerCase())) {
            this.loginType = LoginType.REGISTER_FIRST;
        }

        this.orgId = orgId;
        this.siteId = siteId;
        this.baseUrl = baseUrl;
        this.appName = appName;
        this.mySitesTextResourceName = mySitesTextResourceName;
        this.mySitesTitleTextResourceName = mySitesTitleTextResourceName;
        this.selectYourSiteTextResourceName = selectYourSiteTextResourceName;
        this.mySitesIcon = mySitesIcon;
        this.myAlertsSitesIcon = myAlertsSitesIcon;
        // Set before the client update, so the stored values and the completed flag are already in
        // place if setupInstance throws.
        this.setupCompleted = true;

        // When the caller keeps the current client, the client is left alone but the new base URL
        // is still stored.
        if (updateApiClient) {
            apiClient.setupInstance(baseUrl);
        }
    }
}
