/*
 * Tells the job manager how to build a job from a tag: only ResourceCachingJob.TAG yields a new
 * ResourceCachingJob, and every other tag yields null.
 */
package com.pelnonix.schoolinfocore.job.creator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.pelnonix.schoolinfocore.job.ResourceCachingJob;

public class ResourceCachingJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        return ResourceCachingJob.TAG.equals(tag) ? new ResourceCachingJob() : null;
    }
}
