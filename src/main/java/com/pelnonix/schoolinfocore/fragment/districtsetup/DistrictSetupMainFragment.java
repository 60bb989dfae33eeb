package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * First screen of the district setup: the district's schools grouped by class, each with a switch.
 * Done saves the switched-on schools and starts one of them. When the district allows location
 * search, a button opens the list of schools near the device.
 */
@EFragment(R.layout.fragment_district_setup_main)
public class DistrictSetupMainFragment extends Fragment {

    @ViewById(R.id.districtSetupOrganizationsList)
    protected RecyclerView organizationsList;

    @ViewById(R.id.districtSetupDoneButton)
    protected Button doneButton;

    @ViewById(R.id.districtSetupNearbyButton)
    protected Button nearbyButton;

    @Bean
    protected DistrictSetupAdapter districtSetupAdapter;

    @Bean
    protected Toaster toaster;

    /**
     * The host, set in onAttach. The setup model and theme are loaded before this fragment opens.
     */
    private DistrictSetupActivity activity;

    @AfterViews
    protected void afterViewsDistrictSetupMainFragment() {
        AppTheme appTheme = activity.getAppTheme();
        DistrictSetupModel districtSetupModel = activity.getDistrictSetupModel();

        // The theme has to be set before the first header row is created.
        districtSetupAdapter.setAppTheme(appTheme);
        districtSetupAdapter.initAdapter(organizationsList, new StickyLayoutManager(activity, districtSetupAdapter), null, null);
        districtSetupAdapter.loadOrganizations(districtSetupModel);

        setButtonTheme(doneButton, appTheme);
        setButtonTheme(nearbyButton, appTheme);
        nearbyButton.setVisibility(districtSetupModel.isEnableLocationBasedSearch() ? View.VISIBLE : View.GONE);
    }

    private void setButtonTheme(Button button, AppTheme appTheme) {
        button.setBackgroundColor(appTheme.getNavbarColor());
        button.setTextColor(appTheme.getNavbarTextColor());
    }

    /**
     * Starting needs at least one school, so with none switched on the user is asked to select one.
     */
    @Click(R.id.districtSetupDoneButton)
    protected void onDoneClick() {
        List<PortalAppModel> selectedOrganizations = districtSetupAdapter.getSelectedOrganizations();
        if (selectedOrganizations.isEmpty()) {
            toaster.showToast(String.format(getString(R.string.select_your), getOrganizationTerminology()));
            return;
        }

        activity.selectOrganizationsAndStart(selectedOrganizations);
    }

    @Click(R.id.districtSetupNearbyButton)
    protected void onNearbyClick() {
        activity.showSearchNearbyFragment();
    }

    /**
     * The district's own word for a school, or the "school" string when it has none.
     */
    private String getOrganizationTerminology() {
        DistrictSetupModel districtSetupModel = activity.getDistrictSetupModel();
        String terminology = districtSetupModel.getDistrictModel().getOrganizationTerminology();
        return StringUtils.isNullOrEmpty(terminology) ? getString(R.string.school) : terminology;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The other setup screens change the title, so the district name is put back here.
        activity.setTitle(activity.getDistrictSetupModel().getDistrictModel().getName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a DistrictSetupActivity.
        this.activity = (DistrictSetupActivity) context;
    }
}
