/*
 * Subclass that wires FileService's collaborators from a context and runs each @Background method
 * through AndroidAnnotations' BackgroundExecutor. getInstance_ creates a new instance on every
 * call, and init_ fills the inherited fields. rebind repeats that wiring for a new context. Each
 * overridden method queues a task that runs the superclass body on a worker thread.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;

public final class FileService_
        extends FileService {

    private Context appContext;

    private FileService_(Context context) {
        this.appContext = context;
        init_();
    }

    public static FileService_ getInstance_(Context context) {
        return new FileService_(context);
    }

    /**
     * Each collaborator is obtained from its own generated factory with the same context, and that
     * context also becomes the inherited context field.
     */
    private void init_() {
        apiClient = ApiClient_.getInstance_(appContext);
        networkCheckerService = NetworkCheckerService_.getInstance_(appContext);
        toaster = Toaster_.getInstance_(appContext);
        preferencesManager = PreferencesManager_.getInstance_(appContext);
        context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

    @Override
    public void downloadAndOpenGeneralFile(final String url, final boolean saveFile) {
        // Zero delay: the task is queued to run as soon as an executor thread is free.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FileService_.super.downloadAndOpenGeneralFile(url, saveFile);
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught-exception handler, so failures
                    // in the background body are not silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void addDownloadedFile(final String url, final Runnable onSuccess, final Runnable onError) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FileService_.super.addDownloadedFile(url, onSuccess, onError);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadAndOpenSiaFile(final String targetUrl, final Runnable successCallback, final Runnable errorCallback) {
        // The one-argument downloadAndOpenSiaFile is not overridden, yet it still reaches this
        // queued version because it calls the three-argument overload.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FileService_.super.downloadAndOpenSiaFile(targetUrl, successCallback, errorCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
