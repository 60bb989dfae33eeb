/*
 * Rotates through the sponsor banners that can be shown on this device, and buffers sponsor hit
 * statistics for batch upload. getNextSponsor builds the valid list from ContentManager on first
 * use, filtering by the tablet or phone banner URL and pre-caching each banner image. Hits are
 * stored through PreferencesManager and sent once 50 are stored, or sooner when sendStats is
 * forced. The synchronized methods and the callback's lock on this instance keep the in-flight
 * flag and the stored list consistent.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.SponsorHitStatistics;
import com.pelnonix.schoolinfocore.model.dto.SponsorStats;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Call;
import retrofit2.Response;

@EBean(scope = EBean.Scope.Singleton)
public class SponsorService {

    //    =====================
    //     Injected Components
    //    =====================

    @RootContext
    protected Context context;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected ResourceCachingService resourceCachingService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected ApiClient apiClient;


    /**
     * Built once and kept while non-empty; when it ends up null or empty, the next getNextSponsor
     * call asks ContentManager again.
     */
    private List<SponsorDataNode> validSponsors;
    private int currentSponsorIndex = 0;
    /**
     * True from the moment an upload is enqueued until its callback runs, so only one batch is
     * sent at a time.
     */
    private boolean statsUploadInFlight = false;

    private static final int STAT_BUFFER_SIZE = 50;

    //    ====================
    //     Public Interface
    //    ====================

    public SponsorDataNode getNextSponsor() {
        initSponsors();
        if(validSponsors == null || validSponsors.size() == 0) {
            // We have no sponsors available
            return null;

        } else {

            // Wraps the rotation: with 3 sponsors and index 3, the index resets to 0, sponsor 0 is
            // returned and the index becomes 1.
            if(validSponsors.size() <= currentSponsorIndex) {
                currentSponsorIndex = 0;
            }

            return validSponsors.get(currentSponsorIndex++);
        }
    }

    public String getSponsorImageUrl(SponsorDataNode sponsorNode) {
        if(sponsorNode == null) {
            return null;

        } else {
            if(Utils.isTablet(context)) {
                return UrlUtils.getFileResourceUrl(sponsorNode.getBannerTabletUrl());
            }
            return UrlUtils.getFileResourceUrl(sponsorNode.getBannerUrl());
        }
    }

    public synchronized void addStat(SponsorHitStatistics hitStatistics) {
        preferencesManager.addSponsorStat(hitStatistics);
        sendStats(false);
    }

    public synchronized void sendStats(boolean force) {

        // Snapshot of the stored hits; statCount records how many are in this upload so the
        // success callback knows how many to drop.
        SponsorStats stats = new SponsorStats(preferencesManager.getSponsorStats());
        final int statCount = stats.getStats().size();

        if (statCount == 0) {
            return;
        }

        // force skips only the 50-hit threshold; an empty buffer or a running upload still returns
        // early.
        if (!force && statCount < STAT_BUFFER_SIZE) {
            return;
        }

        if (statsUploadInFlight) {
            return;
        }
        statsUploadInFlight = true;

        final Call<ApiOperationResult> call = apiClient.instance().sendSponsorStats(stats);

        // Invoke the API
        call.enqueue(new SimpleCallback<ApiOperationResult>() {
            @Override
            public void success(Response<ApiOperationResult> result) {

                // Sent hits are removed only on success. After an error they remain and go out
                // with the next upload.
                synchronized (SponsorService.this) {
                    // Copies the list before clearing, then re-adds every stored entry past the
                    // first statCount; for example 50 sent and 53 stored leaves the last 3.
                    List<SponsorHitStatistics> current = new ArrayList<>(preferencesManager.getSponsorStats());
                    preferencesManager.clearSponsorStats();
                    for (int i = statCount; i < current.size(); i++) {
                        preferencesManager.addSponsorStat(current.get(i));
                    }
                    statsUploadInFlight = false;
                }

            }

            @Override
            public void error(Response<?> result, String errorMessage, Throwable throwable) {
                synchronized (SponsorService.this) {
                    // Resetting the flag lets the next addStat or forced sendStats call start a
                    // new upload.
                    statsUploadInFlight = false;
                }
            }

        });

    }

    //    ===================
    //     Private Methods
    //    ===================

    private void initSponsors() {

        if(validSponsors != null && validSponsors.size() > 0) {
            return;
        }
        List<SponsorDataNode> allSponsors = contentManager.getSponsors(false);

        // When no sponsors come back, validSponsors keeps its previous value and nothing is
        // pre-cached.
        if(allSponsors == null || allSponsors.size() == 0) {
            return;

        } else {
            validSponsors = new ArrayList<>();

            for(SponsorDataNode sponsor : allSponsors) {
                if(isSponsorValid(sponsor)) {
                    validSponsors.add(sponsor);
                }
            }
        }

        // Pre-caching runs only when the list is newly built, not on calls that return early.
        preCacheSponsorBanners();
    }

    private boolean isSponsorValid(SponsorDataNode sponsorNode) {
        boolean isTablet = Utils.isTablet(context);

        // A sponsor is dropped if it is null, has its banner disabled, or lacks the banner URL for
        // this device form, which is the same URL getSponsorImageUrl picks.
        if(sponsorNode == null
            || sponsorNode.isDisableBanner()
            || (isTablet && StringUtils.isNullOrEmpty(sponsorNode.getBannerTabletUrl()))
            || (!isTablet && StringUtils.isNullOrEmpty(sponsorNode.getBannerUrl()))) {
            return false;
        }
        return true;
    }

    private void preCacheSponsorBanners() {
        if(validSponsors == null) {
            return;
        }

        for(SponsorDataNode sponsorNode : validSponsors) {
            String imageUrl = getSponsorImageUrl(sponsorNode);
            // Each banner is requested at immediate priority at full screen width.
            resourceCachingService.cacheResource(imageUrl, Priority.IMMEDIATE, DisplayUtils.getScreenWidth());
        }
    }
}
