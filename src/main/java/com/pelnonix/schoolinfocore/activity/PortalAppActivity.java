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
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupNearbySchoolsFragment;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupNearbySchoolsFragment_;
import com.pelnonix.schoolinfocore.fragment.portal.PortalSearchFragment_;
import com.pelnonix.schoolinfocore.infrastructure.LocationProviderChangedReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalRootModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.ExternalSchoolService;
import com.pelnonix.schoolinfocore.service.PortalDataService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.LocationHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Portal app screen where the user finds an organization: by name in the portal search, or among
 * the organizations nearest to the device's location. Choosing a school saves it and starts it; a
 * district opens the district setup for its schools.
 */
@EActivity
public class PortalAppActivity extends SiaActivity
{
    /**
     * Matched in onRequestPermissionsResult to recognize the location request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    @ViewById(R.id.portalAppMainContainer)
    protected LinearLayout mainContainer;
    @ViewById(R.id.portalAppProgress)
    protected MaterialProgressBar progress;
    @ViewById(R.id.portalAppToolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.portalAppFragmentContainer)
    protected FrameLayout fragmentContainer;

    @SystemService
    protected LocationManager locationManager;

    @Bean
    protected AppIconService appIconService;
    @Bean
    protected PortalDataService portalDataService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ExternalSchoolService externalSchoolService;
    @Bean
    protected Toaster toaster;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected StartupService startupService;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected DistrictService districtService;

    /**
     * Null until fetchRootModel has loaded the portal's organizations.
     */
    private PortalRootModel rootModel;
    private PortalAppsByDistanceResult nearestPortalApps;

    private boolean locationRequestInProgress;
    private final Handler fallbackSearchHandler = new Handler(Looper.getMainLooper());
    private MaterialDialog locationDialog;
    private LocationListener locationListener;
    private LocationProviderChangedReceiver locationProviderChangedReceiver;

    /**
     * The portal's organizations that the search looks through. Null until fetchRootModel has
     * loaded them.
     */
    public PortalRootModel getRootModel()
    {
        return rootModel;
    }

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

        setContentView(R.layout.activity_portal_app);
    }

    @AfterInject
    protected void afterInjectPortalAppActivity()
    {
        initLocationListener();
    }

    @AfterViews
    protected void afterViewsPortalAppActivity()
    {
        setupToolbar();
        appThemeService.setStatusBarColor(this);
        appThemeService.setThemeForLoading(progress);
        appThemeService.setAppBackground(fragmentContainer);

        showProgress();
        fetchRootModel();
    }

    /**
     * Blocking downloads, so it runs in the background. PortalDataService falls back to its bundled
     * lists, so the search opens even without a network.
     */
    @Background
    protected void fetchRootModel()
    {
        rootModel = portalDataService.getPortalModel();

        hideProgress();
        openPortalSearchFragment();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupToolbar()
    {
        AppTheme appTheme = appThemeService.getCurrentAppTheme();

        toolbar.setFocusable(true);
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());

        // A deployment can name its own "select your site" string; otherwise the default is used.
        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getSelectYourSiteTextResourceName()))
        {
            toolbar.setTitle(Utils.getStringResourceByName(this, deploymentConfiguration.getSelectYourSiteTextResourceName()));
        }
        else
        {
            toolbar.setTitle(getString(R.string.select_your_site_text));
        }

        setSupportActionBar(toolbar);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setToolbarTitle(String title)
    {
        // Titles set before the views are bound are dropped.
        if (toolbar == null)
        {
            return;
        }

        toolbar.setTitle(title);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void openPortalSearchFragment()
    {
        openFragment(PortalSearchFragment_.builder().build(), false);
    }

    /**
     * Opens the nearby list with the last result, possibly none yet, and asks for a fresh location.
     * The fix then updates the visible list in place.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showNearbySchoolsFragment()
    {
        showNearbySchoolsFragment(nearestPortalApps);
        requestLocation();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNearbySchoolsFragment(PortalAppsByDistanceResult nearestPortalApps)
    {
        DistrictSetupNearbySchoolsFragment nearbySchoolsFragment = new DistrictSetupNearbySchoolsFragment_.FragmentBuilder_().build();
        nearbySchoolsFragment.setNearbySchools(nearestPortalApps);
        openFragment(nearbySchoolsFragment, true);
    }

    private void openFragment(Fragment fragment, boolean addToBackStack)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Opening without the back stack pops every entry first, so the new fragment is the only
        // level.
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
            transaction.addToBackStack(fragment.toString());
        } else
        {
            transaction.disallowAddToBackStack();
        }
        // Tagged with the generated class's simple name, which getFragment looks up.
        transaction.replace(R.id.portalAppFragmentContainer, fragment, fragment.getClass().getSimpleName());
        // Location results and the delayed fallback can reach this after state is saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Saves the chosen organization and opens it. A district goes to the district setup, where its
     * schools are chosen; a school is started at once.
     */
    public void onAppSelected(PortalAppModel app)
    {
        if (app == null)
        {
            return;
        }

        // Recorded as chosen, like the district setup does; removing the school from the saved list
        // removes the id again.
        preferencesManager.addSelectedNearbySchoolId(app.getId());

        SavedOrganization savedOrganization = new SavedOrganization();
        savedOrganization.setId(app.getId());
        savedOrganization.setName(app.getName());
        savedOrganization.setIconUrl(app.getLogoId());
        savedOrganization.setPortalAppModel(app);
        preferencesManager.addOrUpdateOrganization(savedOrganization);

        // A new organization has no alternate base URL, so requests go to the deployment's server,
        // not to the one of an organization opened before.
        apiClient.setupInstance(deploymentConfiguration.getBaseUrl());

        if (app.isDistrict())
        {
            districtService.savePortalDistrictSetupModelCache(app);
            startActivity(DistrictSetupActivity_.intent(this)
                    .openedFromSchoolSelection(true)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .get());
            return;
        }

        // Case-insensitive match on the country name; null counts as not Canadian.
        boolean isCanadianSchool = app.getCountry() != null && app.getCountry().toLowerCase().equals("canada");

        appIconService.changeIcon(app.getId(), isCanadianSchool);
        subscriptionService.subscribeForOrganization(app.getId());

        loadingMode();
        startupService.start(this, app.getId());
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

    private void initLocationListener()
    {
        locationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                // One fix ends the request for both providers, and clearing the flag stops the
                // fallback from also opening the search.
                removeLocationUpdates();
                locationRequestInProgress = false;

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
        registerReceiver(locationProviderChangedReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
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
     * Orders the portal's organizations by their distance from the location. A visible nearby list
     * is updated in place; otherwise a new one is opened.
     */
    @Background
    protected void getAppsByLocation(Location location)
    {
        // A fix that arrives before the portal list has loaded is dropped.
        if (rootModel == null || rootModel.getApps() == null)
        {
            return;
        }
        nearestPortalApps = LocationHelper.getAppsByDistance(location, rootModel.getApps());

        DistrictSetupNearbySchoolsFragment_ nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
        if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible())
        {
            nearbySchoolsFragment.updateSchools(nearestPortalApps);
        } else
        {
            showNearbySchoolsFragment(nearestPortalApps);
        }
    }

    @SuppressLint("MissingPermission")
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void requestLocation()
    {
        // No second request or fallback timer while a fix is pending.
        if (locationRequestInProgress)
        {
            return;
        }

        // Either fine or coarse permission is enough to ask for a location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
            return;
        }

        boolean gpsProviderEnabled = LocationHelper.isGpsProviderEnabled(this);
        boolean networkProviderEnabled = LocationHelper.isNetworkProviderEnabled(this);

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

        if (gpsProviderEnabled || networkProviderEnabled)
        {
            startDelayedFallbackSearchIfNeeded();
        }
        else
        {
            // The dialog is built once; later calls only reshow it when it is not visible.
            if (locationDialog == null)
            {
                PortalAppActivity activity = this;
                locationDialog = new MaterialDialog.Builder(this)
                        .cancelable(true)
                        .title(R.string.turn_on_location_services_message)
                        .positiveText(R.string.settings)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> {
                            activity.locationDialog.dismiss();
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        })
                        .onNegative((dialog, which) -> {
                            activity.locationDialog.dismiss();
                            activity.openPortalSearchFragment();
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
        PortalAppActivity activity = this;
        // With no fix after 10000 ms, the user goes back to the search.
        fallbackSearchHandler.removeCallbacksAndMessages(null);
        fallbackSearchHandler.postDelayed(() -> {
            if (!activity.locationRequestInProgress)
            {
                return;
            }

            activity.removeLocationUpdates();
            activity.locationRequestInProgress = false;
            activity.openPortalSearchFragment();
        }, 10000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE)
        {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
            {
                requestLocation();
                setupSearchNearbyButton();
            } else
            {
                openPortalSearchFragment();
            }
        }
    }

    private void setupSearchNearbyButton()
    {
        PortalSearchFragment_ searchFragment = getFragment(PortalSearchFragment_.class);
        if (searchFragment != null && searchFragment.isVisible())
        {
            searchFragment.setupSearchNearbyButton();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back from the nearby list returns to the search.
        DistrictSetupNearbySchoolsFragment_ nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
        if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible())
        {
            hideProgress();
            openPortalSearchFragment();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected View getProgressIndicatorView()
    {
        return progress;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Bus.register(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        fallbackSearchHandler.removeCallbacksAndMessages(null);
        removeLocationUpdates();
        if (locationProviderChangedReceiver != null)
        {
            unregisterReceiver(locationProviderChangedReceiver);
        }
    }

    /**
     * Sticky, so a change made while paused, such as in the location settings opened from the
     * dialog, is handled on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLocationProviderChanged(LocationProviderChangedEvent event)
    {
        if (event.isEnabled())
        {
            // A location is asked for only while the nearby list waits for one, so turning location
            // on during the name search does not open the list.
            DistrictSetupNearbySchoolsFragment_ nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
            if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible())
            {
                requestLocation();
            }
            setupSearchNearbyButton();
        }

        // Removed so the same change is not handled again on the next resume.
        Bus.removeStickyEvent(LocationProviderChangedEvent.class);
    }
}
