/*
 * Builds the single FileUploaderService on its first request and gives it the ApiClient it uploads
 * through; every later call returns that same instance without building anything again.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileUploaderService_
    extends FileUploaderService
{

    private Context context_;
    private static FileUploaderService_ instance_;

    private FileUploaderService_(Context context) {
        context_ = context;
    }

    /**
     * Single shared instance on the application context, so no chat screen is kept.
     */
    public static FileUploaderService_ getInstance_(Context context) {
        if (instance_ == null) {
            // While the bean is built, no notifier is set, so building it registers nothing with a
            // view being set up. The previous notifier is put back after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FileUploaderService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
    }

}
