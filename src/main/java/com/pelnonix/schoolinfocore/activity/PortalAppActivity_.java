/*
 * Extends PortalAppActivity to supply its dependencies, bind its views and run selected methods on
 * the right thread. onCreate installs this activity's view-change notifier and injects the
 * location manager and shared service instances. It then calls afterInjectPortalAppActivity, runs
 * the parent onCreate, and afterwards puts the previous notifier back. Any setContentView call
 * then fires onViewChanged, which looks up the four layout views and calls
 * afterViewsPortalAppActivity. UI methods such as showProgress and requestLocation run directly on
 * the main thread and are posted to it from other threads, while getAppsByLocation and
 * fetchRootModel always run on a background executor.
 */
package com.pelnonix.schoolinfocore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.ExternalSchoolService_;
import com.pelnonix.schoolinfocore.service.PortalDataService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalAppActivity_ extends PortalAppActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_; each setContentView overload notifies it, so view
     * fields are bound only once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that the registration in init_ lands on this
        // activity's notifier. init_ runs before super.onCreate, so the services are already
        // assigned when the parent's onCreate, or a setContentView it makes, leads into
        // afterInject or afterViews code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of the wrong class fails
        // with ClassCastException at the assignment in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    /**
     * Order matters: registration must come first to reach the notifier installed in onCreate.
     * afterInjectPortalAppActivity runs last so it can use every field assigned above.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        appIconService = AppIconService_.getInstance_(this);
        portalDataService = PortalDataService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        externalSchoolService = ExternalSchoolService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        subscriptionService = SubscriptionService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        apiClient = ApiClient_.getInstance_(this);
        districtService = DistrictService_.getInstance_(this);
        afterInjectPortalAppActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fields annotated for views are bound here, after inflation; without this notification
        // they would stay null and afterViewsPortalAppActivity would never run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for launching this activity. Call get() on the builder for a plain Intent, or
     * startForResult to deliver the result to the fragment or activity it was built from.
     */
    public static PortalAppActivity_ .IntentBuilder_ intent(Context context) {
        return new PortalAppActivity_ .IntentBuilder_(context);
    }

    public static PortalAppActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PortalAppActivity_ .IntentBuilder_(fragment);
    }

    public static PortalAppActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PortalAppActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the layout that was set.
        // afterViewsPortalAppActivity still runs afterwards with whatever was found.
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.portalAppMainContainer));
        progress = ((MaterialProgressBar) hasViews.internalFindViewById(R.id.portalAppProgress));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.portalAppToolbar));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.portalAppFragmentContainer));
        afterViewsPortalAppActivity();
    }

    @Override
    public void showProgress() {
        // Thread check: on the main thread the parent method runs synchronously. From any other
        // thread it is posted with no delay, and this call returns before the work is done. The
        // same pattern repeats in the UI methods below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the parent implementation directly; calling
                    // showProgress() here would re-enter this override.
                    PortalAppActivity_.super.showProgress();
                }
            }, 0L);
        }
    }

    @Override
    public void hideProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.hideProgress();
                }
            }, 0L);
        }
    }

    @Override
    public void openPortalSearchFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openPortalSearchFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.openPortalSearchFragment();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupToolbar() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupToolbar();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.setupToolbar();
                }
            }, 0L);
        }
    }

    @Override
    public void showNearbySchoolsFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNearbySchoolsFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.showNearbySchoolsFragment();
                }
            }, 0L);
        }
    }

    @Override
    protected void showNearbySchoolsFragment(final PortalAppsByDistanceResult nearestPortalApps) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNearbySchoolsFragment(nearestPortalApps);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.showNearbySchoolsFragment(nearestPortalApps);
                }
            }, 0L);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // The parent's location request always executes on the main thread, whichever thread
        // called this method.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.requestLocation();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.requestLocation();
                }
            }, 0L);
        }
    }

    @Override
    public void setToolbarTitle(final String title) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setToolbarTitle(title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.setToolbarTitle(title);
                }
            }, 0L);
        }
    }

    @Override
    public void loadingMode() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadingMode();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PortalAppActivity_.super.loadingMode();
                }
            }, 0L);
        }
    }

    @Override
    protected void getAppsByLocation(final Location location) {
        // This always hands off to a background thread, even when called from the main thread. The
        // call returns immediately, and the parent method runs later on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortalAppActivity_.super.getAppsByLocation(location);
                } catch (Throwable t) {
                    // A failure is passed to the default uncaught-exception handler instead of
                    // disappearing inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void fetchRootModel() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortalAppActivity_.super.fetchRootModel();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PortalAppActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor. startForResult checks them so
         * the result is delivered to that fragment rather than to its activity.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PortalAppActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the builder's context, so a detached fragment yields
            // a null context here.
            super(fragment.getActivity(), PortalAppActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PortalAppActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
