/*
 * Supplies MainActivity with its run-time wiring and threading. In onCreate it swaps in this
 * instance's view notifier. init_ then requests the progress window feature, looks up each
 * service, reads the five extras and calls afterInjectMainActivity, all before the base onCreate.
 * The base's setContentView triggers onViewChanged, which binds the toolbar, drawer, progress and
 * container views plus the drawer fragment, then calls afterViewsMainActivity. Toolbar, menu,
 * title, loading and progress methods run on the main thread, directly or posted, while the two
 * settings checks run on a background executor.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.fragment.NavigationDrawerFragment;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.CanceledOrgDialogFactory_;
import com.pelnonix.schoolinfocore.service.ChatLogger_;
import com.pelnonix.schoolinfocore.service.ContentCheckerService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LogoutService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PasswordDialogFactory_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ReachUrlService_;
import com.pelnonix.schoolinfocore.service.ResourceViewerService_;
import com.pelnonix.schoolinfocore.service.SponsorService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.web.WebService_;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps MainActivity: requests its window feature, injects its beans and extras, binds its views
 * and the drawer fragment, and routes its annotated methods onto the main thread or a background
 * thread.
 */
public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and the builder share these keys. orgId and fromVideoTour travel as
     * primitives, newsId and specialNotificationId as boxed Integers, and conversationId as a
     * String.
     */
    public final static String ORG_ID_EXTRA = "orgId";
    public final static String NEWS_ID_EXTRA = "newsId";
    public final static String FROM_VIDEO_TOUR_EXTRA = "fromVideoTour";
    public final static String CONVERSATION_ID_EXTRA = "conversationId";
    public final static String SPECIAL_NOTIFICATION_ID_EXTRA = "specialNotificationId";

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
        // This registers on onViewChangedNotifier_, which onCreate made current just before, so
        // setContentView reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A window feature has to be requested before any content is set.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        // Services are assigned before the extras and before super.onCreate, so
        // afterInjectMainActivity and the base onCreate both find them set.
        webService = WebService_.getInstance_(this);
        apiClient = ApiClient_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        logoutService = LogoutService_.getInstance_(this);
        fileService = FileService_.getInstance_(this);
        chatLogger = ChatLogger_.getInstance_(this);
        contentRepository = ContentRepository_.getInstance_(this);
        contentCheckerService = ContentCheckerService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        resourceViewerService = ResourceViewerService_.getInstance_(this);
        passwordDialogFactory = PasswordDialogFactory_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        canceledOrgDialogFactory = CanceledOrgDialogFactory_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        subscriptionService = SubscriptionService_.getInstance_(this);
        userProfileService = UserProfileService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        sponsorService = SponsorService_.getInstance_(this);
        reachUrlService = ReachUrlService_.getInstance_(this);
        firebaseTokenService = FirebaseTokenService_.getInstance_(this);
        shareDialogFactory = ShareDialogFactory_.getInstance_(this);
        // Extras come after the beans, so afterInjectMainActivity sees both.
        injectExtras_();
        // This runs before super.onCreate and setContentView, so every view field and
        // navigationDrawerFragment is still unset at this point.
        afterInjectMainActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each later setContentView call rebinds the views and the drawer fragment and reruns
        // afterViewsMainActivity.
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
     * For example, MainActivity_.intent(context).orgId(7).newsId(12).start() gives the new
     * activity orgId 7 and newsId 12.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these ids missing from the layout leaves that field null.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        toolbarContainer = ((AppBarLayout) hasViews.internalFindViewById(R.id.appToolbarContainer));
        mainActivityContainer = hasViews.internalFindViewById(R.id.mainActivityContainer);
        mainActivityBackground = ((ImageView) hasViews.internalFindViewById(R.id.mainActivityBackground));
        mainActivityProgress = ((MaterialProgressBar) hasViews.internalFindViewById(R.id.mainActivityProgress));
        appToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.appToolbar));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        // The drawer fragment is declared in the layout, so it exists once the content is set.
        navigationDrawerFragment = ((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
        // This runs only after all view fields and the drawer fragment are assigned.
        afterViewsMainActivity();
    }

    private void injectExtras_() {
        // getExtras is null for an intent without extras; then all five fields keep their
        // defaults.
        Bundle extras_ = getIntent().getExtras();
        // A missing key keeps the field's current value.
        if (extras_!= null) {
            if (extras_.containsKey(ORG_ID_EXTRA)) {
                // getInt gives 0 for a value of another type; a missing key never reaches this
                // call because of the containsKey check.
                orgId = extras_.getInt(ORG_ID_EXTRA);
            }
            if (extras_.containsKey(NEWS_ID_EXTRA)) {
                // newsId and specialNotificationId can end up null when the key was stored with a
                // null Integer; a value of another type fails the cast.
                newsId = ((Integer) extras_.getSerializable(NEWS_ID_EXTRA));
            }
            if (extras_.containsKey(FROM_VIDEO_TOUR_EXTRA)) {
                fromVideoTour = extras_.getBoolean(FROM_VIDEO_TOUR_EXTRA);
            }
            if (extras_.containsKey(CONVERSATION_ID_EXTRA)) {
                // getString returns null if the key holds a non-string value.
                conversationId = extras_.getString(CONVERSATION_ID_EXTRA);
            }
            if (extras_.containsKey(SPECIAL_NOTIFICATION_ID_EXTRA)) {
                specialNotificationId = ((Integer) extras_.getSerializable(SPECIAL_NOTIFICATION_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps the extras matched to the most recent intent.
        super.setIntent(newIntent);
        // Only the extra fields change; afterInjectMainActivity and afterViewsMainActivity do not
        // rerun, so work they already did keeps the old values.
        injectExtras_();
    }

    @Override
    public void showProgress() {
        // On the main thread the base method runs at once. From any other thread it is posted with
        // zero delay, and this call returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.showProgress();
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
                    MainActivity_.super.hideProgress();
                }
            }, 0L);
        }
    }

    @Override
    public void enterLoadingMode(final String message) {
        // message is captured for the posted runnable. Calls posted from one thread with zero
        // delay, such as enterLoadingMode then exitLoadingMode, run on the main thread in posting
        // order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enterLoadingMode(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.enterLoadingMode(message);
                }
            }, 0L);
        }
    }

    @Override
    public void exitLoadingMode() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.exitLoadingMode();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.exitLoadingMode();
                }
            }, 0L);
        }
    }

    @Override
    public void showToolbar() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToolbar();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.showToolbar();
                }
            }, 0L);
        }
    }

    @Override
    public void hideToolbar() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideToolbar();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.hideToolbar();
                }
            }, 0L);
        }
    }

    @Override
    public void enableMenu() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableMenu();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.enableMenu();
                }
            }, 0L);
        }
    }

    @Override
    public void disableMenu() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.disableMenu();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.disableMenu();
                }
            }, 0L);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Only the CharSequence overload is routed here; Activity.setTitle(int) calls the platform
        // method directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setTitle(title);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.setTitle(title);
                }
            }, 0L);
        }
    }

    @Override
    protected void checkMyAlertsSettings() {
        // Returns at once, and the base check runs later on an executor thread, so the caller
        // cannot rely on its outcome right after this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.checkMyAlertsSettings();
                } catch (Throwable t) {
                    // Any throwable goes to the process-wide default handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void checkAppSettings() {
        // A separate task from checkMyAlertsSettings; its effects on the UI must pass through the
        // main-thread wrappers above, or equivalent posting, to reach the views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.checkAppSettings();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the intent's context, and fragment_ is kept so
            // a result returns to the fragment.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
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

        public MainActivity_.IntentBuilder_ orgId(int orgId) {
            // A primitive int, which injectExtras_ reads back with getInt.
            return super.extra(ORG_ID_EXTRA, orgId);
        }

        public MainActivity_.IntentBuilder_ newsId(Integer newsId) {
            // The boxed Integer uses the Serializable overload of extra, so null is allowed and is
            // read back as null.
            return super.extra(NEWS_ID_EXTRA, newsId);
        }

        public MainActivity_.IntentBuilder_ fromVideoTour(boolean fromVideoTour) {
            return super.extra(FROM_VIDEO_TOUR_EXTRA, fromVideoTour);
        }

        public MainActivity_.IntentBuilder_ conversationId(String conversationId) {
            // A null conversationId is stored under the key, and injectExtras_ then sets the field
            // to null.
            return super.extra(CONVERSATION_ID_EXTRA, conversationId);
        }

        public MainActivity_.IntentBuilder_ specialNotificationId(Integer specialNotificationId) {
            return super.extra(SPECIAL_NOTIFICATION_ID_EXTRA, specialNotificationId);
        }

    }

}
