/*
 * Runs a district's school-selection flow. On a background thread it loads the district setup
 * model and the default organization's settings, themes the toolbar and containers on the UI
 * thread, then shows the main fragment. Fragments call back into it to switch screens, to request
 * a location fix, or to pick schools. A location fix is ranked into nearby schools by
 * getAppsByLocation, with a 10-second fallback to the search screen. A chosen school is saved to
 * preferences, and then either the login screen or the startup service takes over.
 * districtSetupModel, nearbyApps, appTheme and locationRequestInProgress carry state between the
 * background and UI-thread steps.
 */
package com.pelnonix.schoolinfocore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.LocationProviderChangedEvent;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupMainFragment_;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupNearbySchoolsFragment;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupNearbySchoolsFragment_;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupSearchFragment_;
import com.pelnonix.schoolinfocore.infrastructure.LocationProviderChangedReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.LoginType;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.LocationHelper;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity
public class DistrictSetupActivity extends SiaActivity
{
    /**
     * Matched in onRequestPermissionsResult so that only the result of this activity's location
     * permission request triggers the retry or the fallback.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    @ViewById(R.id.districtSetupProgress)
    protected MaterialProgressBar progress;
    /**
     * When true, pressing back on the visible main fragment returns to PortalAppActivity in a
     * fresh task instead of doing nothing.
     */
    @Extra
    protected boolean openedFromSchoolSelection;

    @ViewById(R.id.districtSetupToolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.districtSetupMainContainer)
    protected LinearLayout mainContainer;
    @ViewById(R.id.districtSetupFragmentContainer)
    protected FrameLayout fragmentContainer;

    @Bean
    protected Toaster toaster;
    @Bean
    protected AppIconService appIconService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected DistrictService districtService;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected StartupService startupService;

    @SystemService
    protected LocationManager locationManager;

    /**
     * Written by fetchAppSettings on a background thread and null until then. The location
     * listener and getAppsByLocation check for null before using it.
     */
    private DistrictSetupModel districtSetupModel;
    /**
     * Most recent distance-ranked result from getAppsByLocation. It is null until the first fix
     * has been processed, and showSearchNearbyFragment passes whatever it holds at that moment.
     */
    private PortalAppsByDistanceResult nearbyApps;

    /**
     * Theme of the default organization. onResume reapplies it as the app-wide override, and
     * onPause clears that override.
     */
    private AppTheme appTheme;

    /**
     * True from the first requestSingleUpdate until a fix arrives. It blocks duplicate requests,
     * and the fallback runnable reads it to decide whether the search screen is still needed.
     */
    private boolean locationRequestInProgress;
    /**
     * Main-looper handler that holds at most one pending fallback runnable. The runnable is
     * replaced on each request and cancelled in onDestroy.
     */
    private final Handler fallbackSearchHandler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily the first time both providers are found off, then reused and only re-shown if
     * it is not already showing.
     */
    private MaterialDialog locationDialog;
    private LocationListener locationListener;
    /**
     * Only created when location-based search is enabled, so onDestroy must null-check it before
     * unregistering.
     */
    private LocationProviderChangedReceiver locationProviderChangedReceiver;

    public AppTheme getAppTheme()
    {
        return appTheme;
    }

    public DistrictSetupModel getDistrictSetupModel()
    {
        return districtSetupModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!StarterActivity.initialized)
        {
            // If the app was not started by a launcher, it was started by external intent, and we might not have everything initialized yet.
            // Immediately finish this activity and start the starter activity.
            finish();
            Intent starterActivityIntent = StarterActivity_.intent(this).get();
            starterActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(starterActivityIntent);
            return;
        }

        hideStatusBar();

        // Setting the content view triggers the generated view injection, after which
        // afterViewsDistrictSetupActivity runs and starts loading.
        setContentView(R.layout.activity_district_setup);
    }

    @AfterViews
    protected void afterViewsDistrictSetupActivity()
    {
        fetchAppSettings();
    }

    @Background
    protected void fetchAppSettings()
    {
        // The default organization is the model's primary org id when set; otherwise it is the
        // first organization in the district, so that list must be non-empty. Example: primary id
        // null, organizations with ids [12, 40] → settings for 12 are loaded.
        districtSetupModel = districtService.getDistrictSetupModel(true);
        if (districtSetupModel.isEnableLocationBasedSearch())
        {
            // The listener and the provider receiver exist only when the district enables location
            // search. requestLocation depends on this listener having been created.
            initLocationListener();
        }

        int defaultOrgId = (districtSetupModel.getPrimaryOrgId() != null) ? districtSetupModel.getPrimaryOrgId() : districtSetupModel.getDistrictModel().getOrganizations().get(0).getId();
        AppSettings defaultAppSettings = appSettingsService.getLatestAppSettings(defaultOrgId);
        appTheme = defaultAppSettings.getAppTheme();
        // The override is set before setupUI so the progress bar and status bar pick up this
        // organization's colors.
        appThemeService.setOverrideAppTheme(defaultAppSettings.getAppTheme());

        // setupUI is a @UiThread method, so calling it here from the background thread posts it to
        // the main thread.
        setupUI();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupUI()
    {
        appThemeService.setThemeForLoading(progress);
        appThemeService.setStatusBarColor(this);

        toolbar.setFocusable(true);
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        toolbar.setTitle(districtSetupModel.getDistrictModel().getName());
        setSupportActionBar(toolbar);

        // The fragment area uses the navbar color lightened by a factor of 0.15, which gives it a
        // tint related to the toolbar.
        fragmentContainer.setBackgroundColor(DisplayUtils.lightenColor(appTheme.getNavbarColor(), 0.15f));

        showStatusBar();

        mainContainer.setVisibility(View.VISIBLE);

        showMainFragment();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setTitle(String title)
    {
        // Fragments may set a title before views are injected. Such early calls are ignored rather
        // than failing on a null toolbar.
        if (toolbar == null)
        {
            return;
        }

        toolbar.setTitle(title);
    }

    private void showMainFragment()
    {
        openFragment(new DistrictSetupMainFragment_.FragmentBuilder_().build());
    }

    public void openFragment(Fragment fragment)
    {
        openFragment(fragment, false);
    }

    /**
     * A null fragment is ignored. Without addToBackStack the new fragment becomes the root: every
     * back-stack entry is popped first and the transaction is kept off the stack. With
     * addToBackStack an entry named by fragment.toString() is pushed. Either way the fragment
     * replaces the container content, tagged with its simple class name.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack)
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
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Any exception is
                // only printed, so the replace below still happens.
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
            transaction.addToBackStack(fragment.toString());
        } else
        {
            transaction.disallowAddToBackStack();
        }
        transaction.replace(R.id.districtSetupFragmentContainer, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws when the
        // activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    public void selectOrganizationsAndStart(List<PortalAppModel> portalAppsModels)
    {
        // Each selected app is saved with alerts enabled. The start id is the last app flagged as
        // primary site, and the MIN_VALUE sentinel falls back to the first app. Example: ids 5
        // (not primary) and 9 (primary) → 9; no primary → 5. The list must be non-empty.
        int primarySchoolId = Integer.MIN_VALUE;
        for (PortalAppModel selectedApp : portalAppsModels)
        {
            SavedOrganization newSavedOrganization = new SavedOrganization();
            newSavedOrganization.setId(selectedApp.getId());
            newSavedOrganization.setName(selectedApp.getName());
            newSavedOrganization.setIconUrl(selectedApp.getLogoId());
            preferencesManager.addOrUpdateOrganization(newSavedOrganization);
            preferencesManager.setMyAlertEnabled(selectedApp.getId(), true);

            if (selectedApp.isPrimarySite())
            {
                primarySchoolId = selectedApp.getId();
            }
        }

        int id = (primarySchoolId == Integer.MIN_VALUE) ? portalAppsModels.get(0).getId() : primarySchoolId;

        // The UI is hidden before the background start so the user cannot interact while settings
        // load.
        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
        startOrganization(id);
    }

    @Background
    protected void startOrganization(int schoolId)
    {
        // Login is shown only if the organization's settings enable login and either they demand
        // organization-level auth or the deployment's login type is REQUIRED or REGISTER_FIRST.
        // Both branches launch with NEW_TASK|CLEAR_TASK or hand off to startupService.
        AppSettings appSettings = appSettingsService.getLatestAppSettings(schoolId);

        if (appSettings.getAuthOptions().isLoginEnabled() &&
                (appSettings.getDistrictInfo().isRequireOrganizationLevelAuth() ||
                deploymentConfiguration.getLoginType() == LoginType.REQUIRED ||
                deploymentConfiguration.getLoginType() == LoginType.REGISTER_FIRST))
        {
            startActivity(LoginActivity_.intent(this)
                    .openedFromMyProfile(false)
                    .startOrgId(schoolId)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .get());
        } else
        {
            startupService.start(this, schoolId);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so back only acts in the two cases below and
        // otherwise does nothing.
        if (openedFromSchoolSelection)
        {
            DistrictSetupMainFragment_ mainFragment = getFragment(DistrictSetupMainFragment_.class);
            if (mainFragment != null && mainFragment.isVisible())
            {
                startActivity(PortalAppActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .get());
                return;
            }
        }

        DistrictSetupNearbySchoolsFragment_ nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
        if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible())
        {
            // Back from the nearby list goes to the search screen as a new root, which also clears
            // the back stack. The progress indicator is hidden in case it was showing.
            hideProgress();
            openDistrictSearchFragment();
            return;
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void openDistrictSearchFragment()
    {
        openFragment(new DistrictSetupSearchFragment_.FragmentBuilder_().build());
    }

    private void initLocationListener()
    {
        // The first fix wins: the listener unregisters itself, clears the in-progress flag and
        // hands the location to getAppsByLocation. The provider callbacks are empty because
        // provider changes arrive through the broadcast receiver and the bus event instead.
        locationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                // requestLocation can register this listener with both the GPS and the network
                // provider. Removing it here drops both registrations, so a second fix does not
                // run another search.
                removeLocationUpdates();
                locationRequestInProgress = false;

                if (districtSetupModel == null || districtSetupModel.getDistrictModel().getOrganizations() == null) return;

                getAppsByLocation(location);
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }
        };

        locationProviderChangedReceiver = new LocationProviderChangedReceiver();
        registerReceiver(locationProviderChangedReceiver,
                new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the pending fallback keeps it from opening a fragment on a destroyed
        // activity. The listener and receiver are released for the same reason.
        fallbackSearchHandler.removeCallbacksAndMessages(null);
        removeLocationUpdates();
        if (locationProviderChangedReceiver != null)
        {
            unregisterReceiver(locationProviderChangedReceiver);
        }
    }

    @SuppressLint("MissingPermission")
    private void removeLocationUpdates()
    {
        if (locationManager != null && locationListener != null)
        {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Runs off the main thread. If there are no close schools and no search fragment exists yet,
     * it opens search. Otherwise a visible nearby list is refreshed in place, or, when at least
     * one close school is not among the saved nearby ids, the nearby fragment is opened. If
     * neither applies, nothing changes.
     */
    @Background
    protected void getAppsByLocation(Location location)
    {
        if (districtSetupModel == null || districtSetupModel.getDistrictModel().getOrganizations() == null) return;
        nearbyApps = LocationHelper.getAppsByDistance(location, districtSetupModel.getDistrictModel().getOrganizations());

        DistrictSetupSearchFragment_ searchNearbyFragment = getFragment(DistrictSetupSearchFragment_.class);
        if (nearbyApps.getClosestSchools().size() == 0 && searchNearbyFragment == null)
        {
            // Both openDistrictSearchFragment and showNearbySchoolsFragment are @UiThread, so they
            // are posted to the main thread from here.
            openDistrictSearchFragment();
        } else
        {
            DistrictSetupNearbySchoolsFragment_ nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
            if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible())
            {
                nearbySchoolsFragment.updateSchools(nearbyApps);
            } else if (nearbyApps.hasAnyNonSavedSchool(preferencesManager.getSelectedNearbySchoolIds()))
            {
                showNearbySchoolsFragment(nearbyApps);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showSearchNearbyFragment()
    {
        // Opens the nearby list on the back stack with the last known result, which may be null,
        // and then asks for a fresh fix. The new result reaches the visible list through
        // updateSchools in getAppsByLocation.
        DistrictSetupNearbySchoolsFragment nearbySchoolsFragment = new DistrictSetupNearbySchoolsFragment_.FragmentBuilder_().build();
        nearbySchoolsFragment.setNearbySchools(nearbyApps);
        openFragment(nearbySchoolsFragment, true);
        requestLocation();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNearbySchoolsFragment(PortalAppsByDistanceResult result)
    {
        DistrictSetupNearbySchoolsFragment nearbySchoolsFragment = new DistrictSetupNearbySchoolsFragment_.FragmentBuilder_().build();
        nearbySchoolsFragment.setNearbySchools(result);
        openFragment(nearbySchoolsFragment, true);
    }

    public void onAppSelected(PortalAppModel schoolModel)
    {
        if (schoolModel == null)
            return;

        // Recording the id makes hasAnyNonSavedSchool count this school as already chosen on later
        // location results.
        preferencesManager.addSelectedNearbySchoolId(schoolModel.getId());

        SavedOrganization savedOrganization = new SavedOrganization();
        savedOrganization.setId(schoolModel.getId());
        savedOrganization.setName(schoolModel.getName());
        savedOrganization.setIconUrl(schoolModel.getLogoId());
        savedOrganization.setPortalAppModel(schoolModel);
        preferencesManager.addOrUpdateOrganization(savedOrganization);

        // The country match ignores case, so "Canada" and "CANADA" both set the flag passed to the
        // icon change.
        boolean isCanadianSchool = schoolModel.getCountry() != null && schoolModel.getCountry().toLowerCase().equals("canada");

        appIconService.changeIcon(schoolModel.getId(), isCanadianSchool);
        subscriptionService.subscribeForOrganization(schoolModel.getId());
        startMainActivity(schoolModel.getId());
    }

    /**
     * Unlike startOrganization, the login decision here uses only the deployment login type, not
     * the organization's settings, and it runs on the caller's thread.
     */
    private void startMainActivity(int selectedSchoolId)
    {
        loadingMode();

        if (deploymentConfiguration.getLoginType() == LoginType.REQUIRED ||
                deploymentConfiguration.getLoginType() == LoginType.REGISTER_FIRST)
        {
            startActivity(LoginActivity_.intent(this)
                    .openedFromMyProfile(false)
                    .startOrgId(selectedSchoolId)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .get());
        } else
        {
            startupService.start(this, selectedSchoolId);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadingMode() // switches to view that is displayed while loading organization/app settings
    {
        // It can be reached before views are injected, in which case there is nothing to hide yet.
        if(mainContainer == null) {
            return;
        }

        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
    }

    @SuppressLint("MissingPermission")
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void requestLocation()
    {
        // While a fix is pending, repeated calls from the provider event, the permission result or
        // the nearby screen are ignored.
        if (locationRequestInProgress)
        {
            return;
        }

        // Either fine or coarse permission is enough. With neither granted on API 23+, both are
        // requested and the flow resumes in onRequestPermissionsResult. Below API 23 it simply
        // returns.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // permission was not granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
            return;
        }

        boolean gpsProviderEnabled = LocationHelper.isGpsProviderEnabled(this);
        boolean networkProviderEnabled = LocationHelper.isNetworkProviderEnabled(this);

        // Both providers can be asked for a single update on the main looper. The listener takes
        // whichever fix comes first.
        if (gpsProviderEnabled)
        {
            locationRequestInProgress = true;
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
        }

        if (networkProviderEnabled)
        {
            locationRequestInProgress = true;
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
        }

        // The fallback timer starts only when an update was actually requested, so the search
        // screen can take over if no fix comes.
        if (gpsProviderEnabled || networkProviderEnabled)
        {
            startDelayedFallbackSearchIfNeeded();
        }

        // With both providers off, a dialog either opens system location settings or falls back to
        // the search screen. Turning a provider on later arrives as onLocationProviderChanged,
        // which retries.
        if (!gpsProviderEnabled && !networkProviderEnabled)
        {
            if (locationDialog == null)
            {
                DistrictSetupActivity activity = this;
                locationDialog = new MaterialDialog.Builder(this)
                        .cancelable(true)
                        .title(R.string.turn_on_location_services_message)
                        .positiveText(R.string.settings)
                        .negativeText(R.string.cancel)
                        .onPositive((MaterialDialog.SingleButtonCallback) (dialog, which) -> {
                            activity.locationDialog.dismiss();
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        })
                        .onNegative((dialog, which) -> {
                            activity.locationDialog.dismiss();
                            activity.openDistrictSearchFragment();
                        })
                        .build();
                locationDialog.show();
            }
            else if (!locationDialog.isShowing())
            {
                locationDialog.show();
            }
        }
    }

    private void startDelayedFallbackSearchIfNeeded()
    {
        DistrictSetupActivity activity = this;
        // Clearing the queue first keeps at most one timer pending. Example: a request at 0 s with
        // no fix by 10 s opens search; a fix at 3 s clears the flag, so the runnable then returns
        // without doing anything.
        fallbackSearchHandler.removeCallbacksAndMessages(null);
        fallbackSearchHandler.postDelayed(() -> {
            if (!activity.locationRequestInProgress)
            {
                return;
            }

            activity.openDistrictSearchFragment();
        }, 10000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE)
        {
            // Either the fine (first) or the coarse (second) entry of the requested pair is enough.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
            {
                requestLocation();

                // After a grant, the visible search fragment re-evaluates its nearby-search
                // button, which can now be offered.
                DistrictSetupSearchFragment_ searchFragment = getFragment(DistrictSetupSearchFragment_.class);
                if (searchFragment != null && searchFragment.isVisible())
                {
                    searchFragment.setupSearchNearbyButton();
                }
            } else
            {
                openDistrictSearchFragment();
            }
        }
    }

    @Override
    protected View getProgressIndicatorView()
    {
        // The progress bar injected from the layout serves as the progress indicator the base
        // activity uses.
        return progress;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregistering here and registering in onResume means events only arrive while the
        // activity is in the foreground. Clearing the theme override leaves other screens on their
        // own theme.
        Bus.unregister(this);

        if (appThemeService != null)
        {
            appThemeService.setOverrideAppTheme(null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Bus.register(this);

        if (appThemeService != null && appTheme != null)
        {
            // appTheme is null until fetchAppSettings finishes, so an early resume skips restoring
            // the override.
            appThemeService.setOverrideAppTheme(appTheme);
        }
    }

    /**
     * Empty and without calling super, so nothing, including fragment state, is written into
     * outState.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * Because the event is sticky, a provider change posted while the activity was paused is
     * delivered when onResume registers with the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLocationProviderChanged(LocationProviderChangedEvent event)
    {
        if (event.isEnabled())
        {
            requestLocation();

            DistrictSetupSearchFragment_ searchFragment = getFragment(DistrictSetupSearchFragment_.class);
            if (searchFragment != null && searchFragment.isVisible())
            {
                searchFragment.setupSearchNearbyButton();
            }
        }

        // The sticky event is always removed after handling so it is not delivered again on the
        // next resume.
        Bus.removeStickyEvent(LocationProviderChangedEvent.class);
    }
}
