/*
 * Background job that caches resources for every organization the app knows about. It gathers the
 * configured organization id, when that is non-zero, together with all saved organizations into a
 * set, then asks the caching service for each one. An exception from any step stops the run and
 * reports failure, so organizations not yet reached are skipped. scheduleJob replaces any earlier
 * schedule with one daily periodic request that needs a connected network, and
 * ResourceCachingJobCreator maps the shared tag back to this class.
 */
package com.pelnonix.schoolinfocore.job;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ResourceCachingService;
import com.pelnonix.schoolinfocore.service.ResourceCachingService_;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class ResourceCachingJob extends Job {

    /**
     * The same tag is used to schedule, cancel and create this job, so all three stay linked.
     */
    public static final String TAG = "resource-caching-job";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Log.i(TAG, "Job Started");
        try {
            final DeploymentConfiguration deploymentConfiguration = DeploymentConfiguration_.getInstance_(getContext());
            final PreferencesManager preferencesManager = PreferencesManager_.getInstance_(getContext());
            final ResourceCachingService resourceCachingService = ResourceCachingService_.getInstance_(getContext());

            // The set removes duplicates: if the configured organization 5 is also saved, it is
            // cached once. An id of 0 means no configured organization.
            final HashSet<Integer> organizationIds = new HashSet<>();
            if (deploymentConfiguration.getOrgId() != 0)
                organizationIds.add(deploymentConfiguration.getOrgId());
            for (SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations())
                organizationIds.add(savedOrganization.getId());
            // HashSet iteration order is unspecified, so organizations are cached in no fixed
            // order.
            for (int oId : organizationIds)
                resourceCachingService.cacheResourcesFromContentCache(oId);
            Log.i(TAG, "Job Completed Successfully");
            return Result.SUCCESS;
        } catch (Exception ex) {
            Log.e(TAG, "ResourceCachingJob Exception: ", ex);
            return Result.FAILURE;
        }

    }

    public static void scheduleJob() {
        // Cancelling first means repeated calls keep a single scheduled job.
        JobManager.instance().cancelAllForTag(TAG);
        // The interval is 1 day, or 1440 minutes. The flex is 23*60+40 = 1420 minutes, so the run
        // may fall anywhere in the last 1420 minutes of each period. Enforced requirements hold
        // the job until a network is connected.
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.DAYS.toMillis(1), TimeUnit.MINUTES.toMillis(23 * 60 + 40))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

}
