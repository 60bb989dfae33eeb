/*
 * Shows the district organizations the user has saved on the device, opens one on tap, and asks
 * before removing one on long press. After the views are bound, fetchDistrictSetupModel loads the
 * district setup model on a background thread, and buildModels filters the district's
 * organizations down to the saved ones. The list is rebuilt from the same buildModels path after a
 * load, after a removal, and when a DistrictSetupModelChangedEvent arrives. Events are only
 * received between onResume and onPause. The options menu adds organizations and, where the icon
 * can change, sets app icon preferences.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter;
import com.pelnonix.schoolinfocore.event.DistrictSetupModelChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_generic_list)
public class DistrictOrganizationsFragment extends Fragment {

    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to a
     * DistrictOrganizationsActivity.
     */
    private DistrictOrganizationsActivity activity;

    private MaterialDialog appIconSettingsDialog;

    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView randomSponsorBannerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @Bean
    protected AppIconService appIconService;
    @Bean
    protected DistrictOrganizationAdapter districtOrganizationAdapter;

    @Bean
    protected DistrictOrganizationSelectorService districtOrganizationSelectorService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean protected Toaster toaster;

    @Bean
    protected DistrictService districtService;

    /**
     * Shared by the background load, the delete callback and the bus handler; buildModels reads
     * whichever value was stored last.
     */
    private DistrictSetupModel districtSetupModel;

    @ViewById(R.id.genericListMainContainer)
    protected FrameLayout mainContainer;

    @AfterViews
    protected void afterViewsDistrictSchoolsFragment() {
        mainContainer.setBackgroundColor(Color.WHITE); //reset the background to white

        // Uses the host activity stored in onAttach, which has run by the time the views are
        // bound.
        activity.setTitle(organizationManager.getMySchoolsTitle());
        //hide sponsors
        randomSponsorBannerView.setHidden(true);
        randomSponsorBannerView.hide();
        //do not need a pull-to-refresh
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
        //on-click handler
        districtOrganizationAdapter.setSiaCellClickListener((model, sender) -> {
            // The cast holds because buildModels fills the adapter only with
            // DistrictOrganizationModel items.
            DistrictOrganizationModel districtOrgsModel = (DistrictOrganizationModel) model;
            districtOrganizationSelectorService.openOrganization(activity, districtOrgsModel);
        });
        //on long-click handler
        districtOrganizationAdapter.setSiaCellLongClickListener((model, sender) -> {
            DistrictOrganizationModel districtOrgsModel = (DistrictOrganizationModel) model;
            // Handled, so lifting the finger does not also open the school as a tap.
            boolean handled = true;
            // Both dialog buttons use whichever of the navbar colour and navbar text colour
            // DisplayUtils picks as darker.
            int buttonColor = DisplayUtils.chooseTheDarkerColor(organizationManager.getAppTheme().getNavbarColor(), organizationManager.getAppTheme().getNavbarTextColor());

            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(String.format("Delete %s?", districtOrgsModel.getName()))
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .positiveColor(buttonColor)
                    .negativeColor(buttonColor)
                    .onPositive((inputDialog, which) -> {
                        //the organization is not selected anymore
                        deselectOrganization(districtOrgsModel.getId());
                        inputDialog.dismiss();
                    })
                    .onNegative((inputDialog, which) -> {
                        inputDialog.dismiss();
                    })
                    .build();
            dialog.show();
            return handled;
        });

        //init adapter
        districtOrganizationAdapter.initAdapter(recyclerView);

        //rebuild data models
        fetchDistrictSetupModel();
    }

    @Background
    protected void fetchDistrictSetupModel() {
        // Replaces the shared model, then rebuilds the list from it; hideProgress follows so the
        // progress indicator stays up until the list has been refreshed.
        districtSetupModel = districtService.getDistrictSetupModel(true);
        districtOrganizationAdapter.refresh(buildModels(), true);
        activity.hideProgress();
    }

    @OptionsItem(R.id.action_add_organization)
    protected void onAddOrganization() {
        AddDistrictOrganizationsFragment fragment = AddDistrictOrganizationsFragment_.builder().build();
        // Opens the add screen on top of this one through the host activity, tagged
        // "DistrictSchoolsFragment".
        activity.openFragment(fragment, true, "DistrictSchoolsFragment");
    }

    @OptionsItem(R.id.action_app_icon_settings)
    protected void onAppIconSettings() {
        showAppIconSettingsDialog();
    }

    /**
     * Builds the dialog once and reuses it; if it is already on screen, a repeated menu tap does
     * nothing, so dialogs never stack.
     */
    private void showAppIconSettingsDialog() {
        if (appIconSettingsDialog == null) {
            //Use negative and positive buttons as action labels.
            appIconSettingsDialog = new MaterialDialog.Builder(activity)
                    .cancelable(false) //the user has to pick one of the options
                    .title(R.string.enable_app_icon_changes)
                    .content(R.string.app_icon_info_text_district)
                    .negativeText(R.string.no_always_show_the_default_icon)
                    .positiveText(R.string.yes)
                    .onNegative((materialDialog, dialogAction) -> {
                        // Choosing no resets the icon first, then stores the preference that
                        // blocks further icon changes.
                        appIconService.resetIcon();
                        preferencesManager.setAppIconChangesDisabled(true);
                        toaster.showToast(R.string.app_icon_changes_disabled);
                    })
                    .onPositive((materialDialog, dialogAction) -> {
                        preferencesManager.setAppIconChangesDisabled(false);
                        toaster.showToast(R.string.app_icon_changes_enabled);
                    })
                    .build();

            appIconSettingsDialog.show();
        } else if (!appIconSettingsDialog.isShowing()) {
            appIconSettingsDialog.show();
        }
    }

    /**
     * Removes the organization with the specified id from the saved organizations and refreshes the list.
     *
     * @param organizationId the id of the org to remove.
     */
    private void deselectOrganization(int organizationId) {
        // The saved organizations in preferences are what buildModels checks, so once the id is
        // removed here the organization falls out of the rebuilt list.
        preferencesManager.removeSavedOrganization(organizationId);

        // Reloads the model from the district service's cache rather than the network call used in
        // fetchDistrictSetupModel.
        districtSetupModel = districtService.getDistrictSetupModelCache(false);
        districtOrganizationAdapter.refresh(buildModels(), true);
    }

    /**
     * Returns an empty list when no setup model or district is loaded yet. Otherwise it keeps only
     * the organizations saved on the device, in district order. For example, if the district has
     * organizations 4, 7 and 9 and only 7 is saved, the result holds one model for 7.
     */
    private List<DistrictOrganizationModel> buildModels() {
        List<DistrictOrganizationModel> models = new ArrayList<>();
        if (districtSetupModel == null) {
            return models;
        }
        PortalAppModel district = districtSetupModel.getDistrictModel();
        if (district == null) {
            return models;
        }
        for (PortalAppModel portalAppModel : district.getOrganizations()) {
            // The mark is kept on the device only, so it is set here from the saved schools.
            portalAppModel.setSelected(preferencesManager.getSavedOrganization(portalAppModel.getId()) != null);
            if (portalAppModel.isSelected()) {
                models.add(new DistrictOrganizationModel(portalAppModel));
            }
        }
        return models;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so events posted while the fragment is paused are
        // not delivered to it.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        int menuRes;
        // The icon-settings menu is offered only when both conditions hold, for example a
        // multi-site app on a device where the icon cannot be changed gets the plain menu.
        if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE && appIconService.canChangeIcon()) {
            menuRes = R.menu.district_organizations_app_icon_menu;
        } else {
            menuRes = R.menu.district_organizations_menu;
        }
        inflater.inflate(menuRes, menu);
        // The inflate happens before the super call, so both menu resources add their items to the
        // same menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (DistrictOrganizationsActivity) context;
    }

    @Subscribe
    public void onDistrictSetupModelChanged(DistrictSetupModelChangedEvent event) {
        // Takes the model carried by the event as the new source, so the list follows changes made
        // elsewhere without a reload.
        districtSetupModel = event.getDistrictSetupModel();
        districtOrganizationAdapter.refresh(buildModels(), true);
    }
}
