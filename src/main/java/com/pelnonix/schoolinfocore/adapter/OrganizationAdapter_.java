/*
 * Subclass of the organization adapter that supplies its API client, organization manager and
 * context. It runs beginLoad on a background executor and hands the result back through
 * loadFinished, so the superclass's loadFinished always runs on the main thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.Organization;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class OrganizationAdapter_
    extends OrganizationAdapter
{

    private Context context_;

    private OrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OrganizationAdapter_ getInstance_(Context context) {
        return new OrganizationAdapter_(context);
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the stored context and resolves the API client and organization manager again
     * against it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadFinished(final List<Organization> items) {
        // On the main thread the call runs at once. From any other thread it is posted with no
        // delay, so this method returns before the superclass handling has run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadFinished(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OrganizationAdapter_.super.loadFinished(items);
                }
            }, 0L);
        }
    }

    @Override
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    OrganizationAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    // Errors thrown on the worker go to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
