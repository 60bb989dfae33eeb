/*
 * Holds district organizations and adds per-organization badge counts fetched from the API.
 * refresh replaces the inherited items with the given list on the UI thread, sorted. If asked, it
 * then starts loadBadgeCounters, which writes counts into the models off the UI thread and redraws
 * through notifyList. Both paths lock on the adapter while touching items, because the badge loop
 * can run while refresh clears and refills the same list.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.comparator.DistrictOrganizationModelComparator;
import com.pelnonix.schoolinfocore.model.dto.OrganizationSubscription;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit2.Response;

@EBean
public class DistrictOrganizationAdapter extends GenericAdapter<DistrictOrganizationModel> {
    /**
     * Cached after the first successful fetch, so later calls make no request while it is
     * non-null.
     */
    private List<OrganizationSubscription> organizationSubscriptions;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void notifyList() {
        super.notifyDataSetChanged();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refresh(List<DistrictOrganizationModel> districtOrganizations, boolean loadBadgeCount) {
        synchronized (this) {
            if (this.items != null) {
                this.items.clear();
            } else {
                this.items = new ArrayList<>();
            }

            if (districtOrganizations != null) {
                // Sorts the caller's list in place before copying its elements, so the caller sees
                // the new order as well.
                this.sortItems(districtOrganizations);
                this.items.addAll(districtOrganizations);
            }
        }

        super.notifyDataSetChanged();

        if (loadBadgeCount) {
            loadBadgeCounters();
        }
    }

    @Background
    protected void loadBadgeCounters() {
        try {
            if (this.organizationSubscriptions == null) {
                Response<List<OrganizationSubscription>> response = this.apiClient.instance().getOrganizationSubscriptions(this.firebaseTokenService.getToken()).execute();
                if (response.isSuccessful()) {
                    this.organizationSubscriptions = response.body();
                }
            }
        } catch (Exception e) {
            // A failed or throwing request leaves the cache null, so the method returns below
            // without touching badges and the next call tries again.
            e.printStackTrace();
        }

        if (this.organizationSubscriptions == null) {
            return;
        }

        synchronized (this) {
            for (DistrictOrganizationModel model : this.items) {
                for (OrganizationSubscription sub : this.organizationSubscriptions) {
                    // Each model takes the count of a subscription with its id; if several match,
                    // the last one wins, and models with no match keep their current count.
                    if (model.getId() == sub.getOrganizationId()) {
                        model.setBadgeCount(sub.getBadgeCount());
                    }
                }
            }
        }

        this.notifyList();
    }

    private void sortItems(List<DistrictOrganizationModel> districtOrganizations) {
        try {
            // Comparator failures are swallowed so the list is still shown, in whatever order the
            // sort left it.
            Collections.sort(districtOrganizations, new DistrictOrganizationModelComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
