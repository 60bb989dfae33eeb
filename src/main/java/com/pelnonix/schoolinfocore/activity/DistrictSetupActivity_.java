/*
 * Creation runs in a fixed order. onCreate installs this instance's notifier, and init_ registers
 * the listener, takes the LocationManager from getSystemService, assigns the beans and reads the
 * openedFromSchoolSelection extra. Only then does the base onCreate run, and any setContentView
 * call there fires onViewChanged to bind the views and call afterViewsDistrictSetupActivity. The
 * extra is written by IntentBuilder_.openedFromSchoolSelection and read by injectExtras_ under one
 * shared key, again whenever setIntent replaces the intent. Display, fragment and location-request
 * methods run on the main thread, inline or posted. fetchAppSettings, startOrganization and
 * getAppsByLocation are always queued on BackgroundExecutor, with their arguments captured as
 * finals.
 */
package com.pelnonix.schoolinfocore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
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

/**
 * Wraps DistrictSetupActivity: injects its location manager, beans and extra, binds its views and
 * routes its annotated methods onto the main thread or a background thread.
 */
public final class DistrictSetupActivity_ extends DistrictSetupActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared key: the builder writes the boolean under it and injectExtras_ reads it back, so
     * changing it here changes both sides.
     */
    public final static String OPENED_FROM_SCHOOL_SELECTION_EXTRA = "openedFromSchoolSelection";

    /**
     * Scoped to this instance; onCreate makes it current so that the registration in init_ lands
     * on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views found while super.onCreate runs (through setContentView) report to this instance's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so the injected fields are ready when the base
        // class's onCreate uses them.
        init_(savedInstanceState);
        // The beans, the location manager and the extra are all in place before the base onCreate
        // runs, so it can read openedFromSchoolSelection from its first line.
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations do not reach this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Must come after the replaceNotifier call in onCreate, or onViewChanged would not be
        // called for this activity's layout.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        toaster = Toaster_.getInstance_(this);
        appIconService = AppIconService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        apiClient = ApiClient_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        districtService = DistrictService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        subscriptionService = SubscriptionService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the base call so the views exist; each setContentView overload does the
        // same.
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

    public static DistrictSetupActivity_.IntentBuilder_ intent(Context context) {
        return new DistrictSetupActivity_.IntentBuilder_(context);
    }

    public static DistrictSetupActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DistrictSetupActivity_.IntentBuilder_(fragment);
    }

    public static DistrictSetupActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DistrictSetupActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these ids missing from the layout leaves that field null.
        progress = ((MaterialProgressBar) hasViews.internalFindViewById(R.id.districtSetupProgress));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.districtSetupToolbar));
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.districtSetupMainContainer));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.districtSetupFragmentContainer));
        // Runs only after the four fields are assigned, and only if one of the setContentView
        // overloads was called.
        afterViewsDistrictSetupActivity();
    }

    private void injectExtras_() {
        // getExtras gives null for an intent without extras, which the check below handles.
        Bundle extras_ = getIntent().getExtras();
        // A missing key keeps the field's current value.
        if (extras_!= null) {
            // Without containsKey, getBoolean would return false for a missing key and overwrite
            // whatever value the base class starts the field with.
            if (extras_.containsKey(OPENED_FROM_SCHOOL_SELECTION_EXTRA)) {
                openedFromSchoolSelection = extras_.getBoolean(OPENED_FROM_SCHOOL_SELECTION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps the extras matched to the most recent intent.
        super.setIntent(newIntent);
        // An intent without the key therefore leaves the earlier value in place: true from launch
        // stays true after a new intent that omits it.
        injectExtras_();
    }

    @Override
    public void showProgress() {
        // Inline on the main thread; from any other thread it is posted with no delay, so a
        // background caller does not wait for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the base method rather than re-entering
                    // this override.
                    DistrictSetupActivity_.super.showProgress();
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
                    DistrictSetupActivity_.super.hideProgress();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupUI() {
        // When called from a background task, setupUI is posted and runs after that task's call
        // has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupUI();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictSetupActivity_.super.setupUI();
                }
            }, 0L);
        }
    }

    /**
     * Overrides a setTitle(String) from the base classes, not the platform's
     * setTitle(CharSequence); a call whose argument is typed as CharSequence picks the platform
     * overload and skips this thread dispatch.
     */
    @Override
    public void setTitle(final String title) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setTitle(title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictSetupActivity_.super.setTitle(title);
                }
            }, 0L);
        }
    }

    @Override
    public void openDistrictSearchFragment() {
        // Fragment changes made through this method therefore always happen on the main thread,
        // whichever thread asks for them.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openDistrictSearchFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictSetupActivity_.super.openDistrictSearchFragment();
                }
            }, 0L);
        }
    }

    @Override
    public void showSearchNearbyFragment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSearchNearbyFragment();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictSetupActivity_.super.showSearchNearbyFragment();
                }
            }, 0L);
        }
    }

    @Override
    protected void showNearbySchoolsFragment(final PortalAppsByDistanceResult result) {
        // result is final so the posted task shows the fragment with the same object the caller
        // passed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNearbySchoolsFragment(result);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictSetupActivity_.super.showNearbySchoolsFragment(result);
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
                    DistrictSetupActivity_.super.loadingMode();
                }
            }, 0L);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // The lint suppression covers this override only; the dispatch makes no permission check
        // and just moves the request onto the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.requestLocation();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictSetupActivity_.super.requestLocation();
                }
            }, 0L);
        }
    }

    @Override
    protected void fetchAppSettings() {
        // Always queued, even from the main thread, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.fetchAppSettings();
                } catch (Throwable t) {
                    // Any throwable from the base goes to the default uncaught-exception handler
                    // rather than staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void startOrganization(final int schoolId) {
        // schoolId is copied into the task as a final int, so the background call receives the
        // value passed here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.startOrganization(schoolId);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void getAppsByLocation(final Location location) {
        // location is captured by reference, so the task reads the same Location object the caller
        // passed, whenever the executor runs it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.getAppsByLocation(location);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * The type parameter is the builder itself, so inherited setters such as extra return this
     * builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DistrictSetupActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these; startForResult picks the result receiver
         * from them.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DistrictSetupActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity at construction time becomes the builder's context.
            super(fragment.getActivity(), DistrictSetupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DistrictSetupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment, then a platform fragment, then the activity receives the result.
            // A context that is not an Activity cannot, so requestCode is dropped there.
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
            // Returned so the caller can chain further steps on the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Puts the boolean under the shared key and returns the builder. For example,
         * intent(context).openedFromSchoolSelection(true).start() makes injectExtras_ set the
         * field to true in the new activity.
         */
        public DistrictSetupActivity_.IntentBuilder_ openedFromSchoolSelection(boolean openedFromSchoolSelection) {
            return super.extra(OPENED_FROM_SCHOOL_SELECTION_EXTRA, openedFromSchoolSelection);
        }

    }

}
