/*
 * Shows the user's saved organizations with badge counts. loadOrganizations runs in the background
 * and reads the saved list from preferences. It hides any organization that is a child of a saved
 * district, sorts the rest by name, publishes them and then starts loadBadgeCounters. That method
 * fetches subscriptions once, caches them, copies their badge counts onto the shown organizations
 * and saves each one back to preferences. If any count changed, it calls loadOrganizations again,
 * so the list is rebuilt from the updated saved data. The two methods share the items list and the
 * cached subscriptions.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.OrganizationSubscription;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit2.Response;

@EBean
public class SavedOrganizationAdapter extends GenericAdapter<SavedOrganization> {

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Cached after the first successful fetch and reused by later badge passes. It stays null
     * after a failure, so the next pass tries again.
     */
    private List<OrganizationSubscription> organizationSubscriptions;

    /**
     * The list currently shown. loadBadgeCounters changes these same objects, so it must run after
     * loadOrganizations has set them.
     */
    private List<SavedOrganization> items = new ArrayList<>();

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void notifyList() {
        notifyDataSetChanged();
        // Hides the progress indicator shown at the start of loadOrganizations.
        ProgressIntentReceiver.broadcastProgressHideIntent(context);
    }

    @Background
    public void loadOrganizations() {
        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        List<SavedOrganization> organizations = preferencesManager.getSavedOrganizations();

        // Get all district child organization ids
        List<Integer> districtChildOrgIds = new ArrayList<>();
        for (SavedOrganization org : organizations) {
            if (org.getPortalAppModel() != null && org.getPortalAppModel().isDistrict() && org.getPortalAppModel().getOrganizations() != null) {
                List<PortalAppModel> districtChildren = org.getPortalAppModel().getOrganizations();
                for (PortalAppModel child : districtChildren) {
                    districtChildOrgIds.add(child.getId());
                }
            }
        }

        // Get all organizations that are not in the districtChildOrgIds list
        List<SavedOrganization> orgList = new ArrayList<>();
        for (SavedOrganization org : organizations) {
            // For example, if a saved district lists children 10 and 11 and organization 10 is
            // also saved, 10 is left out and only the district shows.
            if (districtChildOrgIds.contains(org.getId())) {
                continue;
            }
            orgList.add(org);
        }

        // Sorts with String.compareTo on names, which orders upper case before lower case.
        SortSavedOrganizations(orgList);
        items = orgList;
        setItems(items);
        notifyList();

        // Started only after the list is published, so the list can appear before badge counts
        // arrive.
        loadBadgeCounters();
    }

    @Background
    protected void loadBadgeCounters() {
        if (organizationSubscriptions == null) {
            try {
                Response<List<OrganizationSubscription>> response = apiClient.instance().getOrganizationSubscriptions(firebaseTokenService.getToken()).execute();
                // An unsuccessful response leaves the cache null and ends this pass.
                if (!response.isSuccessful()) {
                    return;
                }
                organizationSubscriptions = response.body();
            } catch (Exception ex) {
                // An exception is only logged. The null check below then ends the pass.
                ex.printStackTrace();
            }
        }
        if (organizationSubscriptions == null) {
            return;
        }

        boolean changeDettected = false;

        // An organization whose id matches a subscription takes its badge count. A district that
        // does not match takes the badge total of its children that match any subscription. Each
        // update is saved to preferences.
        for (OrganizationSubscription subscription : organizationSubscriptions) {
            for (SavedOrganization savedOrganization : items) {
                // A district's own ID match takes priority. Otherwise its count is recomputed for
                // every subscription that does not match it, and each time gives the same total.
                if (savedOrganization.getId() == subscription.getOrganizationId()) {
                    if (!changeDettected && savedOrganization.getBadgeCount() != subscription.getBadgeCount()) {
                        changeDettected = true;
                    }
                    savedOrganization.setBadgeCount(subscription.getBadgeCount());
                    preferencesManager.addOrUpdateOrganization(savedOrganization);
                }
                else if (savedOrganization.getPortalAppModel() != null && savedOrganization.getPortalAppModel().getOrganizations() != null && savedOrganization.getPortalAppModel().isDistrict())
                {
                    List<PortalAppModel> orgs = savedOrganization.getPortalAppModel().getOrganizations();
                    int badgeCount = 0;
                    for (PortalAppModel org : orgs)
                    {
                        for (OrganizationSubscription childSubscription : organizationSubscriptions)
                        {
                            if (org.getId() == childSubscription.getOrganizationId())
                            {
                                // For example, a district whose children 10 and 11 have
                                // subscription badges 2 and 3 gets a badge count of 5.
                                badgeCount += childSubscription.getBadgeCount();
                            }
                        }
                    }
                    if (!changeDettected && savedOrganization.getBadgeCount() != badgeCount) {
                        changeDettected = true;
                    }
                    savedOrganization.setBadgeCount(badgeCount);
                    preferencesManager.addOrUpdateOrganization(savedOrganization);
                }
            }
        }
        if (changeDettected) {
            // The reload calls loadBadgeCounters again with the cached subscriptions. Once the
            // saved counts match, nothing is flagged and the cycle stops.
            loadOrganizations();
        }
    }

    private void SortSavedOrganizations(List<SavedOrganization> list) {
        // The comparator calls getName on both organizations, so every saved organization needs a
        // non-null name.
        Collections.sort(list, (savedOrg1, savedOrg2) -> savedOrg1.getName().compareTo(savedOrg2.getName()));
    }
}
