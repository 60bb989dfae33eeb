package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.FutureTarget;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.local.ContentTypeResources;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Puts file resources into Glide's disk cache so that they show without a network. A resource is
 * fetched with the same "width" query parameter as the view that shows it (see SiaGlide and
 * SiaCell), because the parameter is part of Glide's cache key.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ResourceCachingService {

    private static final String TAG = "ResourceCachingService";

    @RootContext
    protected Context context;

    @Bean
    protected ContentManager contentManager;

    /**
     * Caches, at screen width, every resource named in the cached content of one organization.
     * Blocks until each download has finished or failed, so it must not run on the main thread
     * (ResourceCachingJob runs it on the job's thread). A failed resource is logged and skipped.
     */
    public void cacheResourcesFromContentCache(int organizationId) {
        List<FutureTarget<File>> downloads = new ArrayList<>();
        for (ContentTypeResources contentTypeResources : contentManager.getAllResourcesFromCachedContent(organizationId)) {
            for (String resource : contentTypeResources.getResources()) {
                if (StringUtils.isNullOrEmpty(resource)) {
                    continue;
                }
                downloads.add(download(UrlUtils.getFileResourceUrl(resource), Priority.LOW, DisplayUtils.getScreenWidth()));
            }
        }

        for (FutureTarget<File> download : downloads) {
            try {
                download.get();
            } catch (Exception e) {
                Log.w(TAG, "Resource not cached", e);
            }
        }
    }

    /**
     * Starts the download and returns at once, so it may be called from the main thread.
     */
    public void cacheResource(String url, Priority priority, int width) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }
        download(url, priority, width);
    }

    private FutureTarget<File> download(String url, Priority priority, int width) {
        return GlideApp.with(context)
                .downloadOnly()
                .load(new GlideUrlWithQueryParameter(url, "width", String.valueOf(width)))
                .priority(priority)
                .submit();
    }
}
