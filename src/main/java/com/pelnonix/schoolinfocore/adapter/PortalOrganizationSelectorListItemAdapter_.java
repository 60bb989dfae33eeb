/*
 * Subclass that wires the picker adapter's dependencies from a Context and moves its work onto the
 * right threads. beginLoad runs the base load on a background executor, and loadFinished always
 * reaches the base version on the main thread, so list updates touch views only on the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PortalOrganizationSelectorListItemAdapter_
    extends PortalOrganizationSelectorListItemAdapter
{

    private Context context_;

    /**
     * The constructor is private, so instances come only from getInstance_, which builds a new
     * adapter on each call.
     */
    private PortalOrganizationSelectorListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PortalOrganizationSelectorListItemAdapter_ getInstance_(Context context) {
        return new PortalOrganizationSelectorListItemAdapter_(context);
    }

    /**
     * Sets apiClient, organizationManager and context, which the base class needs before any load
     * starts.
     */
    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Points the adapter at a new Context and fetches its dependencies again through that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadFinished(final List<PortalOrganizationSelectorListItem> result) {
        // On the main thread the base method runs at once; from any other thread it is posted to
        // the UI thread with no delay.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadFinished(result);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {






                    PortalOrganizationSelectorListItemAdapter_.super.loadFinished(result);
                }

            }, 0);
        }
    }

    @Override
    public void beginLoad() {
        // The base load runs off the main thread because its network calls block. Errors go to the
        // default uncaught-exception handler, since nothing in this thread would see them
        // otherwise.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PortalOrganizationSelectorListItemAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
