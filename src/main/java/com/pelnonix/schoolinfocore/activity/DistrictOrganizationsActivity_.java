/*
 * Startup runs in a fixed order. onCreate installs this instance's notifier, and init_ registers
 * the activity with it, fills the beans and calls afterInjectDistrictOrganizationsActivity. Only
 * then does the base onCreate run. Each setContentView override fires onViewChanged, which binds
 * the four views and calls afterViewsDistrictOrganizationsActivity. loadDistrictAppSettings is
 * always queued on BackgroundExecutor, so the load started from afterViews returns at once. Its
 * setupUI or showNoNetworkDialog call reaches the main thread later through the main-thread
 * overrides.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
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
 * Wraps DistrictOrganizationsActivity: injects its beans, binds its views and routes its annotated
 * methods onto the main thread or a background thread.
 */
public final class DistrictOrganizationsActivity_ extends DistrictOrganizationsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the views-changed callbacks for this instance only; onCreate makes it current so
     * that the registration in init_ lands on it.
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
        // If the base onCreate finishes early because the app is not initialized, it never calls
        // setContentView, so onViewChanged, the progress view and the settings load never run.
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so listeners registered after this point
        // go to that one rather than to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of another type fails only at the assignment in
        // onViewChanged, with a ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, which is why init_ must run between
        // the two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        districtService = DistrictService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        appIconService = AppIconService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        // Runs before the base onCreate, so the icon reset and the clearing of the last
        // organization happen even when onCreate then finishes early and hands over to the starter
        // activity.
        afterInjectDistrictOrganizationsActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the base call so the layout's views exist when onViewChanged looks them up;
        // every overload does the same, whichever way the layout is set.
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

    public static DistrictOrganizationsActivity_.IntentBuilder_ intent(Context context) {
        return new DistrictOrganizationsActivity_.IntentBuilder_(context);
    }

    public static DistrictOrganizationsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DistrictOrganizationsActivity_.IntentBuilder_(fragment);
    }

    public static DistrictOrganizationsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DistrictOrganizationsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these ids missing from the layout leaves that field null.
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.districtOrganizationsMainContainer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.districtOrganizationsToolbar));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.districtOrganizationsFragmentContainer));
        progress = ((MaterialProgressBar) hasViews.internalFindViewById(R.id.districtOrganizationsProgress));
        // Called only once all four fields are set, since it shows the progress view and starts
        // the settings load whose setupUI uses them.
        afterViewsDistrictOrganizationsActivity();
    }

    @Override
    public void showProgress() {
        // On the main thread the base method runs inline; from any other thread it is posted with
        // no delay, so the caller returns before it has run. For example, loadDistrictAppSettings
        // on its background thread calls showNoNetworkDialog, which is posted; once that runs, its
        // hideProgress call is already on the main thread and runs inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the base method; an unqualified call inside
                    // the Runnable would resolve to this override.
                    DistrictOrganizationsActivity_.super.showProgress();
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
                    DistrictOrganizationsActivity_.super.hideProgress();
                }
            }, 0L);
        }
    }

    @Override
    protected void showNoNetworkDialog() {
        // When posted, the base method's isFinishing check is made when the task runs on the main
        // thread, not when the background thread asked for the dialog.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoNetworkDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictOrganizationsActivity_.super.showNoNetworkDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupUI() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupUI();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictOrganizationsActivity_.super.setupUI();
                }
            }, 0L);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        // title is final so the Runnable can capture it; the base keeps it and sets it on the
        // toolbar once one is bound.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setTitle(title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictOrganizationsActivity_.super.setTitle(title);
                }
            }, 0L);
        }
    }

    @Override
    public void loadingMode() {
        // From a background caller this is posted, so the status bar and main container are hidden
        // only after that caller has moved on.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadingMode();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    DistrictOrganizationsActivity_.super.loadingMode();
                }
            }, 0L);
        }
    }

    @Override
    protected void loadDistrictAppSettings() {
        // Always queued, even when called from the main thread, so afterViews returns before the
        // district setup is fetched.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictOrganizationsActivity_.super.loadDistrictAppSettings();
                } catch (Throwable t) {
                    // Any throwable from the base load goes to the default uncaught-exception
                    // handler instead of ending inside the executor. For example, a district with
                    // no primary id and an empty organization list throws in get(0) and ends up
                    // here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DistrictOrganizationsActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these; startForResult checks them to decide who
         * receives the result.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DistrictOrganizationsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DistrictOrganizationsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DistrictOrganizationsActivity_.class);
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
            return new PostActivityStarter(context);
        }

    }

}
