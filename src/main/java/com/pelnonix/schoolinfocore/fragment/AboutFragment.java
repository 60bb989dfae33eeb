/*
 * Fills the About screen once its views exist. It themes the container and shows the configured
 * app name, or the built-in one, along with the installed version. It also shows the organization
 * name and the contact e-mail from the organization's app settings. A row with no value is hidden.
 * Tapping the e-mail button starts a message to the address as it is read from the settings at
 * that moment.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The About screen: the app's name and version, the organization it shows, and the publisher's
 * e-mail address from the app settings, which opens a new message when tapped. Works offline.
 */
@EFragment(R.layout.fragment_about)
public class AboutFragment extends ContentFragmentBase {

    @ViewById(R.id.aboutContainer)
    protected SiaShadowLayout aboutContainer;
    @ViewById(R.id.aboutAppName)
    protected TextView aboutAppName;
    @ViewById(R.id.aboutVersion)
    protected TextView aboutVersion;
    @ViewById(R.id.aboutOrganizationName)
    protected TextView aboutOrganizationName;
    @ViewById(R.id.aboutEmail)
    protected Button aboutEmail;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @AfterViews
    protected void afterViewsAboutFragment() {
        // Theming runs before any text is set, so every row below is drawn inside the themed
        // container.
        appThemeService.setTheme(aboutContainer);

        String appName = deploymentConfiguration.getAppName();
        // A null, empty or blank configured name falls back to the app_name resource, so the title
        // row is never empty.
        aboutAppName.setText(StringUtils.isNullOrWhiteSpace(appName) ? getString(R.string.app_name) : appName);
        aboutVersion.setText(getString(R.string.about_version, getVersionName()));

        AppSettings appSettings = organizationManager.getAppSettings();
        // Missing settings are treated like a missing name, so the row is hidden instead of
        // throwing.
        String organizationName = appSettings != null ? appSettings.getOrganizationName() : null;
        if (StringUtils.isNullOrWhiteSpace(organizationName)) {
            // Visibility is set in both branches, so the outcome does not depend on the layout's
            // default.
            aboutOrganizationName.setVisibility(View.GONE);
        } else {
            aboutOrganizationName.setText(organizationName);
            aboutOrganizationName.setVisibility(View.VISIBLE);
        }

        String email = getInfoEmail();
        if (StringUtils.isNullOrWhiteSpace(email)) {
            aboutEmail.setVisibility(View.GONE);
        } else {
            aboutEmail.setText(email);
            aboutEmail.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.aboutEmail)
    protected void aboutEmailClick() {
        // The address is looked up again at tap time rather than taken from the button text, so it
        // follows the current settings.
        Utils.sendMail(mainActivity, getInfoEmail());
    }

    private String getInfoEmail() {
        AppSettings appSettings = organizationManager.getAppSettings();
        // Null settings and null about info both give null, which the callers treat as "no
        // e-mail".
        if (appSettings == null || appSettings.getAboutInfo() == null) {
            return null;
        }
        return appSettings.getAboutInfo().getInfoEmail();
    }

    private String getVersionName() {
        try {
            return mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version is an empty string, so the version line
            // shows its format with no number rather than failing.
            return "";
        }
    }
}
