package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.Resource;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Not a singleton: each getInstance_ call builds a new instance on the given context, which must
 * be the MainActivity that the resources open in.
 */
public final class ResourceViewerService_ extends ResourceViewerService {

    private Context context_;

    private ResourceViewerService_(Context context) {
        context_ = context;
        init_();
    }

    public static ResourceViewerService_ getInstance_(Context context) {
        return new ResourceViewerService_(context);
    }

    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        reachUrlService = ReachUrlService_.getInstance_(context_);
        fileService = FileService_.getInstance_(context_);
        toaster = Toaster_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and re-resolves every dependency from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void findResource(final Resource resource, final boolean addToBackStack, final String title) {
        // Returns at once. The lookup runs on the shared background executor, and any throwable
        // goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ResourceViewerService_.super.findResource(resource, addToBackStack, title);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void openNode(final ContentCacheType contentCacheType, final DataNode node, final boolean addToBackStack, final String title) {
        // On the main thread it runs directly. From the lookup or a Bus thread it is posted to the
        // main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openNode(contentCacheType, node, addToBackStack, title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ResourceViewerService_.super.openNode(contentCacheType, node, addToBackStack, title);
                }

            }
            , 0L);
        }
    }

}
