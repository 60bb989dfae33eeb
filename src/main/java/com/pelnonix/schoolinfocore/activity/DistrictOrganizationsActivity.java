package com.pelnonix.schoolinfocore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.AddDistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.fragment.DistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Multi-site "My Schools" screen: the district's schools the user has saved
 * (DistrictOrganizationsFragment) and the ones that can be added (AddDistrictOrganizationsFragment).
 * Choosing one goes through DistrictOrganizationSelectorService, which reads and sets
 * selectionInProgress and calls loadingMode.
 */
@EActivity
public class DistrictOrganizationsActivity extends SiaActivity
{
    @ViewById(R.id.districtOrganizationsMainContainer)
    protected LinearLayout mainContainer;
    @ViewById(R.id.districtOrganizationsToolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.districtOrganizationsFragmentContainer)
    protected FrameLayout fragmentContainer;
    @ViewById(R.id.districtOrganizationsProgress)
    protected MaterialProgressBar progress;

    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected DistrictService districtService;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected AppIconService appIconService;
    @Bean
    protected Toaster toaster;

    /**
     * True while a chosen school is being opened; DistrictOrganizationSelectorService ignores taps
     * until it clears the flag.
     */
    public boolean selectionInProgress;

    private CharSequence title;
    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!StarterActivity.initialized)
        {
            // Started from outside the launcher before the app was set up: the starter activity
            // takes over in a fresh task, and this screen never sets its layout.
            finish();
            Intent starterActivityIntent = StarterActivity_.intent(this).get();
            starterActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(starterActivityIntent);
            return;
        }

        // The status bar stays hidden until the district's theme is applied.
        hideStatusBar();

        setContentView(R.layout.activity_district_organizations);
    }

    @AfterInject
    protected void afterInjectDistrictOrganizationsActivity()
    {
        // On entering the list no school counts as current: the icon is reset and the last
        // selection forgotten, so the next start shows this list again.
        appIconService.resetIcon();
        preferencesManager.clearLastOrganization();
    }

    @AfterViews
    protected void afterViewsDistrictOrganizationsActivity()
    {
        showProgress();
        loadDistrictAppSettings();
    }

    /**
     * Blocking calls, so it runs in the background. The school list and the selector read the
     * district's settings from OrganizationManager: those of the primary school, or of the first
     * one when there is no primary.
     */
    @Background
    protected void loadDistrictAppSettings()
    {
        DistrictSetupModel districtSetupModel = districtService.getDistrictSetupModel(true);
        if (districtSetupModel == null || districtSetupModel.getDistrictModel() == null)
        {
            showNoNetworkDialog();
            return;
        }

        int defaultOrgId = (districtSetupModel.getPrimaryOrgId() != null) ? districtSetupModel.getPrimaryOrgId() : districtSetupModel.getDistrictModel().getOrganizations().get(0).getId();
        AppSettings appSettings = appSettingsService.getLatestAppSettings(defaultOrgId);
        if (appSettings == null)
        {
            showNoNetworkDialog();
            return;
        }

        organizationManager.setCurrentOrgId(defaultOrgId);
        organizationManager.setAppSettings(appSettings);

        setupUI();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNoNetworkDialog()
    {
        hideProgress();
        // A dialog on a finishing activity would throw.
        if (isFinishing())
        {
            return;
        }
        Dialog dialog = Utils.getNetworkUnreachableDialog(this);
        dialog.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupUI()
    {
        AppTheme appTheme = appThemeService.getCurrentAppTheme();

        appThemeService.setThemeForLoading(progress);
        appThemeService.setStatusBarColor(this);
        appThemeService.setAppBackground(fragmentContainer);

        toolbar.setFocusable(true);
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        toolbar.setTitle(title);
        // The fragments' option menus go to this toolbar.
        setSupportActionBar(toolbar);

        showStatusBar();
        mainContainer.setVisibility(View.VISIBLE);

        // With no saved school there is nothing to list, so the add list opens straight away.
        if (preferencesManager.getSavedOrganizations().size() == 0)
        {
            hideProgress();
            openFragment(AddDistrictOrganizationsFragment_.builder().build(), false, null);
        }
        else
        {
            // DistrictOrganizationsFragment hides the progress once its list is loaded.
            openFragment(DistrictOrganizationsFragment_.builder().build(), false, null);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void setTitle(CharSequence title)
    {
        // Kept, so a title set before the toolbar is themed is applied in setupUI.
        this.title = title;
        if (toolbar != null)
        {
            toolbar.setTitle(title);
        }
    }

    /**
     * Replaces the fragment in the container. Without the back stack every entry is popped first,
     * so the fragment becomes the only level; with it, the entry is named by tag.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack, String tag)
    {
        if (fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0)
        {
            try
            {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        if (addToBackStack)
        {
            transaction.addToBackStack(tag);
        } else
        {
            transaction.disallowAddToBackStack();
        }
        // Tagged with the generated class's simple name, which getFragment looks up.
        transaction.replace(R.id.districtOrganizationsFragmentContainer, fragment, fragment.getClass().getSimpleName());
        // Background work (the settings load) can reach this after state is saved.
        transaction.commitAllowingStateLoss();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadingMode() // switches to view that is displayed while loading organization/app settings
    {
        // Does nothing if called before views are bound.
        if (mainContainer == null)
        {
            return;
        }

        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // An added level (the add list, a class group) goes back one step.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            super.onBackPressed();
            return;
        }

        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
        }
        else
        {
            doubleBackToExitPressedOnce = true;
            toaster.showToast(R.string.press_back_again_to_exit);
            // A second press within 2000 ms exits.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000L);
        }
    }

    @Override
    protected View getProgressIndicatorView()
    {
        return progress;
    }
}
