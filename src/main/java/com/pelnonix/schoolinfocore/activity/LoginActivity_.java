/*
 * Supplies LoginActivity with its run-time wiring and threading. onCreate swaps in this instance's
 * view notifier; init_ then looks up each service through its getInstance_ factory and reads the
 * startOrgId and openedFromMyProfile extras, all before the base onCreate runs. The base's
 * setContentView then triggers onViewChanged, which binds the header, pager and progress views and
 * calls loginAfterViews. Overrides of the base's UI methods run on the main thread, directly or
 * posted, while the settings, header and login-result methods go to a background executor and
 * return at once.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentCheckerService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LoadingDialogService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.view.SiaViewPager;

import java.util.List;

import me.grantland.widget.AutofitTextView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps LoginActivity: injects its beans and extras, binds its views and routes its annotated
 * methods onto the main thread or a background thread.
 */
public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and the builder setters share these keys, so a value put with startOrgId(...)
     * is read back into the field of the same name.
     */
    public final static String START_ORG_ID_EXTRA = "startOrgId";
    public final static String OPENED_FROM_MY_PROFILE_EXTRA = "openedFromMyProfile";

    /**
     * setContentView reaches onViewChanged through this per-instance notifier.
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
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; a wrong view type fails at the typed cast in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // This must run while onViewChangedNotifier_ is the current notifier, as onCreate
        // arranges, or onViewChanged would never fire for this activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every service field is assigned here, before super.onCreate, so the base class's
        // onCreate and loginAfterViews find them set.
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        firebaseTokenService = FirebaseTokenService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        contentManager = ContentManager_.getInstance_(this);
        userProfileService = UserProfileService_.getInstance_(this);
        contentCheckerService = ContentCheckerService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        districtService = DistrictService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        districtSavedOrganizationService = DistrictSavedOrganizationService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        roleService = RoleService_.getInstance_(this);
        loadingDialogService = LoadingDialogService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        apiClient = ApiClient_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after the content view exists, because onViewChanged looks up views in it.
        // Each later setContentView call rebinds the views and reruns loginAfterViews.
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
     * Start the login screen through these factories, for example
     * LoginActivity_.intent(context).startOrgId(42).openedFromMyProfile(true).start().
     */
    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these ids missing from the layout leaves that field null.
        loginProgress = ((MaterialProgressBar) hasViews.internalFindViewById(R.id.loginProgress));
        loginContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.loginContainer));
        loginViewPager = ((SiaViewPager) hasViews.internalFindViewById(R.id.loginViewPager));
        headerText = ((AutofitTextView) hasViews.internalFindViewById(R.id.loginHeaderText));
        header = ((FrameLayout) hasViews.internalFindViewById(R.id.loginHeader));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.loginHeaderImage));
        headerBottomLine = hasViews.internalFindViewById(R.id.loginHeaderBottomLine);
        background = hasViews.internalFindViewById(R.id.loginBackground);
        // loginAfterViews runs only after every view field above has been assigned.
        loginAfterViews();
    }

    private void injectExtras_() {
        // getExtras is null for an intent without extras; then startOrgId and openedFromMyProfile
        // keep their field defaults.
        Bundle extras_ = getIntent().getExtras();
        // A missing key keeps the field's current value.
        if (extras_!= null) {
            if (extras_.containsKey(START_ORG_ID_EXTRA)) {
                // The value is read as a Serializable and cast, so the field can be null.
                // startOrgId(null) stores a null under the key and sets the field to null, while
                // startOrgId(42) yields 42. A value of any other type fails the cast.
                startOrgId = ((Integer) extras_.getSerializable(START_ORG_ID_EXTRA));
            }
            if (extras_.containsKey(OPENED_FROM_MY_PROFILE_EXTRA)) {
                // getBoolean returns false when the key holds a non-boolean value.
                openedFromMyProfile = extras_.getBoolean(OPENED_FROM_MY_PROFILE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps the extras matched to the most recent intent.
        super.setIntent(newIntent);
        // Only the extra fields change; services are not looked up again and loginAfterViews does
        // not rerun.
        injectExtras_();
    }

    @Override
    public void showProgress() {
        // Every UI method below dispatches the same way. The main thread calls the base method at
        // once; any other thread posts it with zero delay and returns before it runs, so effects
        // cannot be read right after an off-thread call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.showProgress();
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
                    LoginActivity_.super.hideProgress();
                }
            }, 0L);
        }
    }

    @Override
    protected void onGoogleSignInResult(final Intent data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onGoogleSignInResult(data);
        } else {
            // The intent is a final parameter, so the posted runnable hands the same object to the
            // base method.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.onGoogleSignInResult(data);
                }
            }, 0L);
        }
    }

    @Override
    protected void showNoNetworkDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoNetworkDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.showNoNetworkDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupLayout() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupLayout();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.setupLayout();
                }
            }, 0L);
        }
    }

    @Override
    protected void setHeaderText(final String organizationName) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setHeaderText(organizationName);
        } else {
            // A background method that calls this lands in this branch, so the base method touches
            // the header only on the main thread.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.setHeaderText(organizationName);
                }
            }, 0L);
        }
    }

    @Override
    protected void setOrganizationLogo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setOrganizationLogo();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.setOrganizationLogo();
                }
            }, 0L);
        }
    }

    @Override
    protected void setAppLogo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setAppLogo();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.setAppLogo();
                }
            }, 0L);
        }
    }

    @Override
    public void goToLogin() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToLogin();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.goToLogin();
                }
            }, 0L);
        }
    }

    @Override
    public void goToRegister() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToRegister();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.goToRegister();
                }
            }, 0L);
        }
    }

    @Override
    public void goToChangePassword() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToChangePassword();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.goToChangePassword();
                }
            }, 0L);
        }
    }

    @Override
    public void goToCleverLogin() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToCleverLogin();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.goToCleverLogin();
                }
            }, 0L);
        }
    }

    /**
     * All five arguments are captured unchanged for the posted call, so the base method receives
     * the same role list object the caller passed.
     */
    @Override
    protected void showRoleSelectorDialog(final int orgId, final AuthData authData, final AuthSource authSource, final UserProfileModel userProfileModel, final List<AppRole> roles) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showRoleSelectorDialog(orgId, authData, authSource, userProfileModel, roles);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.showRoleSelectorDialog(orgId, authData, authSource, userProfileModel, roles);
                }
            }, 0L);
        }
    }

    /**
     * This is the base class's no-argument startActivity; Activity.startActivity(Intent) is not
     * routed through this wrapper.
     */
    @Override
    public void startActivity() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startActivity();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    LoginActivity_.super.startActivity();
                }
            }, 0L);
        }
    }

    @Override
    protected void loadAppSettings() {
        // From here on, each override returns at once and runs the base method on an executor
        // thread. The caller gets no result and cannot tell when the work finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loadAppSettings();
                } catch (Throwable t) {
                    // Any throwable goes to the process-wide default handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void setupHeader() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.setupHeader();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void onLoginSucceeded(final AuthData resultUser, final AuthSource authSource) {
        // A success reported on the main thread is moved off it here; any UI method above that it
        // calls takes the posting branch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.onLoginSucceeded(resultUser, authSource);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void finishLogin(final AuthData resultUser, final AuthSource authSource, final UserProfileModel userProfileModel) {
        // Each call schedules its own task, even when made from another background method, so the
        // calling task continues without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.finishLogin(resultUser, authSource, userProfileModel);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * Its parameters are showRoleSelectorDialog's plus the chosen role, and it runs off the main
     * thread.
     */
    @Override
    protected void onRoleSelected(final AppRole role, final int orgId, final AuthData authData, final AuthSource authSource, final UserProfileModel userProfileModel, final List<AppRole> roles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.onRoleSelected(role, orgId, authData, authSource, userProfileModel, roles);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the intent's context, and fragment_ is kept so
            // that startForResult returns the result to the fragment.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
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
            // The starter wraps the same context, so a transition can be chained after starting.
            return new PostActivityStarter(context);
        }

        public LoginActivity_.IntentBuilder_ startOrgId(Integer startOrgId) {
            // The boxed Integer matches the Serializable overload of extra, which is why
            // injectExtras_ reads it back with getSerializable.
            return super.extra(START_ORG_ID_EXTRA, startOrgId);
        }

        public LoginActivity_.IntentBuilder_ openedFromMyProfile(boolean openedFromMyProfile) {
            // A primitive boolean, which injectExtras_ reads back with getBoolean.
            return super.extra(OPENED_FROM_MY_PROFILE_EXTRA, openedFromMyProfile);
        }

    }

}
