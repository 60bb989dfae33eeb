package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity;
import com.pelnonix.schoolinfocore.activity.PortalAppActivity;
import com.pelnonix.schoolinfocore.activity.SiaActivity;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.service.AppThemeService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Schools near the device, nearest first, with their distance. Tapping one saves and starts it; the
 * search button goes to the search by name. The host is the district setup, or the portal app
 * screen, which lists its organizations near the device the same way.
 */
@EFragment(R.layout.fragment_district_setup_nearby_schools)
public class DistrictSetupNearbySchoolsFragment extends Fragment {

    @ViewById(R.id.districtSetupNearbyList)
    protected RecyclerView nearbyList;

    @ViewById(R.id.districtSetupNearbyEmptyMessage)
    protected TextView emptyMessage;

    @ViewById(R.id.districtSetupNearbySearchButton)
    protected Button searchButton;

    @Bean
    protected PortalAdapter portalAdapter;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Null while the location is still being looked up.
     */
    private PortalAppsByDistanceResult nearbySchools;

    private SiaActivity activity;

    /**
     * Call before the fragment is shown; a null result shows the progress until updateSchools.
     */
    public void setNearbySchools(PortalAppsByDistanceResult nearbySchools) {
        this.nearbySchools = nearbySchools;
    }

    @AfterViews
    protected void afterViewsDistrictSetupNearbySchoolsFragment() {
        // Distance mode orders the rows by distance and shows the distance on each.
        portalAdapter.setDistanceMode(true);
        portalAdapter.setClickListener(this::onSchoolSelected);
        portalAdapter.initAdapter(nearbyList);

        AppTheme appTheme = appThemeService.getCurrentAppTheme();
        searchButton.setBackgroundColor(appTheme.getNavbarColor());
        searchButton.setTextColor(appTheme.getNavbarTextColor());

        showSchools();
    }

    /**
     * Replaces the list with a new result. Hosts call it from a background thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void updateSchools(PortalAppsByDistanceResult nearbySchools) {
        this.nearbySchools = nearbySchools;
        showSchools();
    }

    private void showSchools() {
        // The result can arrive after the view is gone; it is kept for a new view.
        if (nearbyList == null) {
            return;
        }

        if (nearbySchools == null) {
            emptyMessage.setVisibility(View.GONE);
            activity.showProgress();
            return;
        }

        activity.hideProgress();

        // The adapter sorts the list it is given, so it gets a copy.
        List<PortalAppModel> schools = new ArrayList<>(nearbySchools.getClosestSchools());
        portalAdapter.refreshItems(schools);

        emptyMessage.setVisibility(schools.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onSchoolSelected(PortalAppModel school) {
        if (activity instanceof DistrictSetupActivity) {
            ((DistrictSetupActivity) activity).onAppSelected(school);
        } else if (activity instanceof PortalAppActivity) {
            ((PortalAppActivity) activity).onAppSelected(school);
        }
    }

    @Click(R.id.districtSetupNearbySearchButton)
    protected void onSearchClick() {
        activity.hideProgress();
        if (activity instanceof DistrictSetupActivity) {
            ((DistrictSetupActivity) activity).openDistrictSearchFragment();
        } else if (activity instanceof PortalAppActivity) {
            ((PortalAppActivity) activity).openPortalSearchFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = getString(R.string.layout_search_nearby_schools);
        if (activity instanceof DistrictSetupActivity) {
            ((DistrictSetupActivity) activity).setTitle(title);
        } else if (activity instanceof PortalAppActivity) {
            ((PortalAppActivity) activity).setToolbarTitle(title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A lookup still running when the list closes must not leave the progress on screen.
        activity.hideProgress();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (SiaActivity) context;
    }
}
