/*
 * Gives DistrictOrganizationAdapter its collaborators and thread routing. getInstance_ stores the
 * context, and init_ then fetches ApiClient and FirebaseTokenService instances and sets the
 * inherited context; rebind repeats this for a new context. notifyList and refresh run at once on
 * the main thread and otherwise are posted there with no delay, so a caller on another thread
 * returns before the list changes. loadBadgeCounters always runs on the background executor.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DistrictOrganizationAdapter_ extends DistrictOrganizationAdapter {
    private Context context_;

    private DistrictOrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static DistrictOrganizationAdapter_ getInstance_(Context context) {
        return new DistrictOrganizationAdapter_(context);
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void notifyList() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.notifyList();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationAdapter_.super.notifyList();
            }
        }, 0L);
    }

    @Override
    public void refresh(final List<DistrictOrganizationModel> districtOrganizations, final boolean loadBadgeCount) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.refresh(districtOrganizations, loadBadgeCount);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationAdapter_.super.refresh(districtOrganizations, loadBadgeCount);
            }
        }, 0L);
    }

    @Override
    protected void loadBadgeCounters() {
        // The call returns immediately; the network request and badge update happen on the
        // executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationAdapter_.super.loadBadgeCounters();
                } catch (Throwable throwable) {
                    // A throwable from the background work is passed to the default
                    // uncaught-exception handler so the process-wide handler sees it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
