/*
 * Shows the district organizations the user has not saved yet, so one can be picked and opened,
 * and folds organizations that share a class name into a single group entry. An instance without a
 * preset list fetches the district setup model in the background, turns it into single and group
 * entries with getModels, and passes them to the adapter through refreshItems. Tapping a group
 * pushes a new instance of this fragment, preloaded through setModels, which skips the fetch. The
 * host must be a DistrictOrganizationsActivity, stored in onAttach, because progress, titles and
 * navigation all go through it. While resumed, the fragment listens on the bus for a changed setup
 * model and rebuilds its list.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter;
import com.pelnonix.schoolinfocore.event.DistrictSetupModelChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * Uses the shared generic list layout; the swipe refresh and sponsor banner in that layout are
 * switched off in afterViewsDistrictOrganizationsFragment.
 */
@EFragment(R.layout.fragment_generic_list)
public class AddDistrictOrganizationsFragment extends Fragment {

    @ViewById(R.id.emptyMessage)
    protected TextView emptyMessage;

    @ViewById(R.id.emptyMessageHolder)
    protected SiaShadowLayout emptyMessageHolder;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView randomSponsorBannerView;

    @ViewById(R.id.genericListMainContainer)
    protected FrameLayout mainContainer;

    @Bean
    protected DistrictOrganizationAdapter districtOrganizationAdapter;

    @Bean
    protected DistrictOrganizationSelectorService districtOrganizationSelectorService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DistrictService districtService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Entries shown by this instance: preset by setModels for a group sub-list, otherwise filled
     * by prepareModels from the fetched district model.
     */
    private List<DistrictOrganizationModel> models;

    /**
     * Host activity set in onAttach; prepareModels relies on it already being set when onCreate
     * runs the after-inject hook.
     */
    private DistrictOrganizationsActivity activity;

    /**
     * Stays null for instances given a preset list, and onDistrictSetupModelChanged uses that to
     * ignore updates.
     */
    private PortalAppModel rootModel;
    /**
     * Plural organization wording for the empty-list message; refreshItems falls back to items
     * when it is unset.
     */
    private String orgTerminology;

    /**
     * Must be called before the fragment is created, because prepareModels checks for a null list
     * only once, from the after-inject hook.
     */
    public void setModels(List<DistrictOrganizationModel> models) {
        this.models = models;
    }

    @AfterInject
    protected void afterInjectDistrictOrganizationsFragment() {
        prepareModels();
    }

    /**
     * Runs off the main thread. Without a preset list it fetches the setup model and leaves the
     * screen if that fails; with a preset list it goes straight to refreshItems.
     */
    @Background
    protected void prepareModels() {
        if (models == null) {
            activity.showProgress();

            //Try up to three times to get district setup model before showing error
            for (int i = 0; rootModel == null && i < 3; i++) {
                // A null result leaves rootModel null, so the loop condition tries again, for at
                // most three calls.
                DistrictSetupModel districtSetupModel = districtService.getDistrictSetupModel(true);

                if (districtSetupModel != null) {
                    rootModel = districtSetupModel.getDistrictModel();
                    orgTerminology = rootModel.getOrganizationTerminologyPlural();
                }
            }

            // After three null results no list is built; the return skips hideProgress below
            // because showErrorAndGoBack hides the progress itself.
            if (rootModel == null) {
                //Something went wrong, show error and go back
                showErrorAndGoBack();
                return;
            }

            models = getModels(rootModel);
            activity.hideProgress();
        }

        // Reached for both a fetched list and a preset one; an empty result shows the message
        // instead of an empty adapter.
        refreshItems(models);
    }

    /**
     * REUSE runs the body at once when already on the main thread and posts it there otherwise,
     * since it touches the activity and shows a toast.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showErrorAndGoBack() {
        activity.hideProgress();
        toaster.showToast(R.string.something_went_wrong_try_again);
        activity.onBackPressed();
    }

    /**
     * The views are null-checked because the background load can finish before the views are bound
     * or after onDestroyView has cleared them.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showEmptyMessage(String message) {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (emptyMessage != null && emptyMessageHolder != null) {
            emptyMessage.setText(message);
            appThemeService.setTheme(emptyMessageHolder);
            emptyMessageHolder.setVisibility(View.VISIBLE);
        }
    }

    @AfterViews
    protected void afterViewsDistrictOrganizationsFragment() {
        mainContainer.setBackgroundColor(Color.WHITE);

        final AddDistrictOrganizationsFragment fragment = this;

        // The default title formats select_your with the organization manager's terminology; the
        // branches below override it, with the deployment resource name taking priority over the
        // saved selector title.
        activity.setTitle(String.format(getString(R.string.select_your), organizationManager.getOrganizationTerminology()));
        randomSponsorBannerView.setHidden(true);
        randomSponsorBannerView.hide();

        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getSelectYourSiteTextResourceName())) {
            activity.setTitle(Utils.getStringResourceByName(activity, deploymentConfiguration.getSelectYourSiteTextResourceName()));
        } else if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorTitle())) {
            activity.setTitle(preferencesManager.getOrganizationSelectorTitle());
        }

        // Pull-to-refresh is disabled and any spinner is cleared, so the list changes only through
        // prepareModels or bus events.
        refreshLayout.setEnabled(false);

        refreshLayout.setRefreshing(false);

        // Cells hand back their model; the cast assumes the adapter holds only
        // DistrictOrganizationModel entries.
        districtOrganizationAdapter.setSiaCellClickListener((model, cell) -> {
            final DistrictOrganizationModel districtOrganizationModel = (DistrictOrganizationModel) model;

            // A group opens a nested copy of this fragment preloaded with its members, tagged with
            // DistrictOrganizations plus the group id, for example DistrictOrganizations12.
            if (districtOrganizationModel.isGroup()) {
                AddDistrictOrganizationsFragment groupFragment = AddDistrictOrganizationsFragment_.builder().build();
                groupFragment.setModels(districtOrganizationModel.getOrganizations());
                fragment.activity.openFragment(groupFragment, true, "DistrictOrganizations" + districtOrganizationModel.getId());
            } else {
                // A single organization goes to the selector service together with the host
                // activity.
                fragment.districtOrganizationSelectorService.openOrganization(fragment.activity, districtOrganizationModel);
            }
        });

        // Binds the adapter to the recycler view; items arrive later through refreshItems.
        districtOrganizationAdapter.initAdapter(recyclerView);
    }

    /**
     * Gets a list of single and grouped models (by organization class) for the adapter.
     *
     * @param model District app model to process.
     * @return List of district organization models.
     */
    private List<DistrictOrganizationModel> getModels(PortalAppModel model) {
        final List<DistrictOrganizationModel> resultModels = new ArrayList<>();

        // Keys are class names; HashMap accepts a null key, so organizations without a class
        // collect under null or the empty string.
        final Map<String, List<PortalAppModel>> classSiteMap = new HashMap<>();

        // Build a dictionary with organization class name and a list of organizations in that class.
        for (PortalAppModel org : model.getOrganizations()) {
            final String organizationClassName = org.getOrganizationClassName();
            if (classSiteMap.containsKey(organizationClassName)) {
                classSiteMap.get(organizationClassName).add(org);
            } else {
                List<PortalAppModel> organizationList = new ArrayList<>();
                organizationList.add(org);
                classSiteMap.put(organizationClassName, organizationList);
            }
        }

        // Create list of selected organization IDs for easy lookup.
        final Set<Integer> savedOrganizationIds = new HashSet<>();
        // Organizations that are already saved are left out of both the singles and the groups.
        for (SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations()) {
            savedOrganizationIds.add(savedOrganization.getId());
        }

        // Now loop through dictionary of organizations by classes and build a list
        // of singles and groups. When there is an organization class name, put those
        // organizations into a single group. Otherwise each organization belongs to single list.
        for (Map.Entry<String, List<PortalAppModel>> pair : classSiteMap.entrySet()) {
            // Example: A and D have no class, B and C are in class Sports, and C is saved; the
            // result holds singles A and D and one Sports group holding only B. Entry order
            // follows HashMap iteration, not the input order.
            if (StringUtils.isNullOrEmpty(pair.getKey())) {
                for (PortalAppModel organizationModel : pair.getValue()) {
                    if (savedOrganizationIds.contains(organizationModel.getId())) continue;

                    resultModels.add(new DistrictOrganizationModel(organizationModel));
                }
            } else {
                // The group's name, id and logo come from the first member, even when that member
                // is saved and left out.
                final PortalAppModel firstOrgInList = pair.getValue().get(0);

                final DistrictOrganizationModel groupByClassModel = new DistrictOrganizationModel();
                groupByClassModel.setClassName(firstOrgInList.getOrganizationClassName());
                groupByClassModel.setClassId(firstOrgInList.getOrganizationClassId());
                groupByClassModel.setClassLogo(firstOrgInList.getOrganizationClassImage());
                for (PortalAppModel organizationModel : pair.getValue()) {
                    if (savedOrganizationIds.contains(organizationModel.getId())) continue;

                    final DistrictOrganizationModel single = new DistrictOrganizationModel(organizationModel);
                    groupByClassModel.getOrganizations().add(single);
                }

                // A class whose members are all saved adds no group, so no empty sub-list can be
                // opened.
                if (groupByClassModel.getOrganizations().size() > 0) {
                    resultModels.add(groupByClassModel);
                }
            }
        }

        return resultModels;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type.
        this.activity = (DistrictOrganizationsActivity) context;
    }

    /**
     * The bus subscription lasts only from onResume to onPause, so setup changes posted while
     * paused are not applied.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Rebuilds the list from the event's district model, filtering out saved organizations again.
     */
    @Subscribe
    public void onDistrictSetupModelChanged(DistrictSetupModelChangedEvent event) {
        // A group sub-list (preset through setModels) never sets rootModel and keeps its own list.
        if (rootModel == null) {
            return;
        }
        // The terminology is updated first, so an empty result uses the new wording.
        orgTerminology = event.getDistrictSetupModel().getDistrictModel().getOrganizationTerminologyPlural();
        refreshItems(getModels(event.getDistrictSetupModel().getDistrictModel()));
    }

    /**
     * The parameter shadows the models field, which this method does not update.
     */
    private void refreshItems(List<DistrictOrganizationModel> models){
        if (models == null || models.size() == 0) {
            // Build the empty message with the dynamic terminology

            if(StringUtils.isNullOrEmpty(orgTerminology)) {
                orgTerminology = "items";
            }

            // For example, the terminology Schools gives "You have already selected all Schools".
            String emptyText = String.format("You have already selected all %s", orgTerminology);

            showEmptyMessage(emptyText);
        } else {
            districtOrganizationAdapter.refresh(models, false);
        }
    }

}
