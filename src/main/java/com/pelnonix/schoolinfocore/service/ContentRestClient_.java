/*
 * Subclass that wires ContentRestClient's dependencies from a Context and moves checkContent onto
 * BackgroundExecutor; it keeps no shared instance.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.BackgroundExecutor;

public final class ContentRestClient_ extends ContentRestClient {

    private Context context_;

    private ContentRestClient_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new object, so dependencies are resolved again every time.
     */
    public static ContentRestClient_ getInstance_(Context context) {
        return new ContentRestClient_(context);
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
    }

    /**
     * Swaps the context and re-resolves apiClient and organizationManager from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void checkContent(final String updatedAt, final ContentCacheType contentCacheType) {
        // Task with an empty id, zero delay and an empty serial. Throwables that escape the call
        // go to the default uncaught-exception handler instead of being dropped silently, though
        // checkContentInternal already catches every Exception.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentRestClient_.super.checkContent(updatedAt, contentCacheType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
