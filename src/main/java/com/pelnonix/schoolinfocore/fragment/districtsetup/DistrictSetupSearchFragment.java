package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter;
import com.pelnonix.schoolinfocore.comparator.PortalAppModelComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.util.LocationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Search of the district's schools by name. Tapping a school saves and starts it. When the district
 * allows location search, a button opens the list of schools near the device.
 */
@EFragment(R.layout.fragment_district_setup_search)
public class DistrictSetupSearchFragment extends Fragment {

    @ViewById(R.id.districtSetupSearchView)
    protected SearchView searchView;

    @ViewById(R.id.districtSetupSearchNearbyButton)
    protected Button searchNearbyButton;

    @ViewById(R.id.districtSetupSearchList)
    protected RecyclerView schoolsList;

    @ViewById(R.id.districtSetupSearchEmptyMessage)
    protected TextView emptyMessage;

    @Bean
    protected PortalAdapter portalAdapter;

    @Bean
    protected AppThemeService appThemeService;

    private DistrictSetupActivity activity;

    @AfterViews
    protected void afterViewsDistrictSetupSearchFragment() {
        portalAdapter.setDistanceMode(false);
        portalAdapter.setClickListener(activity::onAppSelected);
        portalAdapter.initAdapter(schoolsList);

        appThemeService.setThemeForSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                searchSchools(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchSchools(newText);
                return true;
            }
        });

        setupSearchNearbyButton();

        // With no query every school of the district is listed.
        searchSchools(searchView.getQuery().toString());
    }

    /**
     * The button shows only when the district allows location search. It is dimmed while no
     * location can be had yet (no permission, or no provider on); a tap then asks for them.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setupSearchNearbyButton() {
        // Called by the host after the view may be gone.
        if (searchNearbyButton == null) {
            return;
        }

        DistrictSetupModel districtSetupModel = activity.getDistrictSetupModel();
        if (districtSetupModel == null || !districtSetupModel.isEnableLocationBasedSearch()) {
            searchNearbyButton.setVisibility(View.GONE);
            return;
        }

        AppTheme appTheme = appThemeService.getCurrentAppTheme();
        searchNearbyButton.setBackgroundColor(appTheme.getNavbarColor());
        searchNearbyButton.setTextColor(appTheme.getNavbarTextColor());

        boolean permissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean providerEnabled = LocationHelper.isGpsProviderEnabled(activity) || LocationHelper.isNetworkProviderEnabled(activity);

        searchNearbyButton.setAlpha(permissionGranted && providerEnabled ? 1f : 0.5f);
        searchNearbyButton.setVisibility(View.VISIBLE);
    }

    @Click(R.id.districtSetupSearchNearbyButton)
    protected void onSearchNearbyClick() {
        activity.showSearchNearbyFragment();
    }

    /**
     * Lists the district's schools whose name contains the query, ignoring case, in the district's
     * sort order. An empty query lists them all; no match shows the empty message.
     */
    private void searchSchools(String query) {
        DistrictSetupModel districtSetupModel = activity.getDistrictSetupModel();
        List<PortalAppModel> schools = new ArrayList<>();

        if (districtSetupModel != null && districtSetupModel.getDistrictModel().getOrganizations() != null) {
            String normalizedQuery = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
            for (PortalAppModel school : districtSetupModel.getDistrictModel().getOrganizations()) {
                String name = school.getName() == null ? "" : school.getName().toLowerCase(Locale.getDefault());
                if (name.contains(normalizedQuery)) {
                    schools.add(school);
                }
            }
        }

        Collections.sort(schools, new PortalAppModelComparator());
        portalAdapter.refreshItems(schools);

        emptyMessage.setVisibility(schools.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(getString(R.string.search));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a DistrictSetupActivity.
        this.activity = (DistrictSetupActivity) context;
    }
}
