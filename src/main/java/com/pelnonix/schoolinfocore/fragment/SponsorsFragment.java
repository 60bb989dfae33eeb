/*
 * Shows the current organization's sponsors in a list, opens a tapped sponsor's link either with
 * an external view intent or in the in-app web view depending on the app settings, and reports
 * each tap to the server off the UI thread. Views and beans are bound before
 * afterViewsSponsorsFragment runs, which sets up the click handling and then loads the list. The
 * sponsors content is marked seen both when the fragment resumes and when it is destroyed.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SponsorAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.network.ApiClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class SponsorsFragment extends OfflineFragmentBase {

    @Bean
    protected SponsorAdapter sponsorAdapter;

    @Bean
    protected ApiClient apiClient;

    @Override
    public void onResume() {
        super.onResume();

        // mark the sponsors content as seen
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.SPONSORS);
    }

    @AfterViews
    protected void afterViewsSponsorsFragment() {

        // hide the sponsor layout
        forceHideSponsor();

        // Captured so the listener lambda can reach the fragment's inherited managers, main
        // activity and trackClick.
        var fragment = this;

        // add a click listener for sponsor items
        sponsorAdapter.setSiaCellClickListener((model, cell) -> {

            SponsorDataNode sponsor = (SponsorDataNode) model;

            // A sponsor node that reports itself empty is ignored entirely: no link is opened and
            // no click is tracked.
            if(sponsor.isEmpty()) {
                return;
            }

            // open link in browser or internal webview
            if(fragment.organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
                // Any exception from parsing the URL or starting the activity, for example when no
                // app handles the view intent, is swallowed so the tap still falls through to
                // click tracking.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.getUrl()));
                    fragment.mainActivity.startActivity(browserIntent);
                } catch (Exception e) {
                    // ignored
                }
            } else {
                WebFragment.openUrl(fragment.mainActivity, sponsor.getName(), sponsor.getUrl());
            }

            // track that this sponsor was clicked
            fragment.trackClick(sponsor);
        });

        // setup and load sponsors
        sponsorAdapter.initAdapter(
            fragment.recyclerView,
            () -> fragment.enableFilter(fragment.sponsorAdapter));
        // Items are loaded only after the adapter has been bound to the recycler view; the
        // callback handed to initAdapter turns on the list filter for this adapter.
        sponsorAdapter.loadItems();
    }

    /**
     * Dispatched to a background executor, so the blocking execute() is allowed here; failures are
     * only printed and the user sees nothing.
     */
    @Background
    protected void trackClick(SponsorDataNode sponsor) {
        try {
            apiClient.instance().sponsorHit(
                organizationManager.getCurrentOrgId(),
                sponsor.getNodeId()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then the adapter is released and the content is marked seen
        // once more.
        super.onDestroy();

        // destroy the sponsor adapter
        if(sponsorAdapter != null) {
            // Guarded because the adapter is only assigned during onCreate.
            sponsorAdapter.onDestroy();
        }

        // mark the sponsors content as seen
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.SPONSORS);
    }
}
