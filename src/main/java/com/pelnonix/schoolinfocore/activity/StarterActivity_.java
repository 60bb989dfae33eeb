/*
 * Extends StarterActivity so that its services and launch values are in place before the base
 * class's onCreate runs, and so that two of its methods always run on a fixed thread. onCreate
 * makes this instance's notifier current, then init_ fills the nine service fields, copies the
 * extras from the launching intent and calls afterInject, and only after that calls the base
 * onCreate. setIntent copies the extras again from a replacement intent. The nested IntentBuilder_
 * writes the same five keys that injectExtras_ reads, so an intent built with it lands in the
 * matching fields.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.PreloadedContentService_;
import com.pelnonix.schoolinfocore.service.StartupService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps StarterActivity, the launcher entry: injects its beans and the notification extras before
 * the routing in afterInject runs, and moves the district setup fetch to a background thread.
 */
public final class StarterActivity_ extends StarterActivity
    implements HasViews
{

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_. For example,
     * intent(context).notificationOrgId(5) puts 5 under notificationOrgId, and the started
     * activity reads it back into its notificationOrgId field before afterInject runs.
     */
    public final static String NOTIFICATION_CONVERSATION_ID_EXTRA = "notificationConversationId";
    public final static String NOTIFICATION_ORG_ID_EXTRA = "notificationOrgId";
    public final static String NOTIFICATION_NEWS_ID_EXTRA = "notificationNewsId";
    public final static String NOTIFICATION_SPECIAL_ID_EXTRA = "notificationSpecialId";
    public final static String FROM_VIDEO_TOUR_EXTRA = "fromVideoTour";

    /**
     * Only this instance's setContentView overrides notify it. onCreate makes it the current
     * notifier, so listeners registered during init_ and the base onCreate attach to it.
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
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result, not here. An id that is not in the layout gives
        // null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        preloadedContentService = PreloadedContentService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        districtService = DistrictService_.getInstance_(this);
        districtSavedOrganizationService = DistrictSavedOrganizationService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        apiClient = ApiClient_.getInstance_(this);
        // Extras are injected after the beans and before afterInject, which routes by them.
        injectExtras_();
        // afterInject runs before the base class's onCreate, so it must not rely on anything that
        // onCreate sets up.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means listeners see the views of the layout that was just
        // set.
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
     * All three entry points build the same kind of intent. The fragment forms let a later
     * startForResult deliver the result to that fragment.
     */
    public static StarterActivity_.IntentBuilder_ intent(Context context) {
        return new StarterActivity_.IntentBuilder_(context);
    }

    public static StarterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new StarterActivity_.IntentBuilder_(fragment);
    }

    public static StarterActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new StarterActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // getExtras returns null for an intent without extras, and then no field changes.
        Bundle extras_ = getIntent().getExtras();
        // A missing key keeps the field's current value.
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_CONVERSATION_ID_EXTRA)) {
                notificationConversationId = extras_.getString(NOTIFICATION_CONVERSATION_ID_EXTRA);
            }
            if (extras_.containsKey(NOTIFICATION_ORG_ID_EXTRA)) {
                // The value must be an Integer or null. A key present with a null value sets the
                // field to null, and any other Serializable under this key makes the cast throw
                // ClassCastException.
                notificationOrgId = ((Integer) extras_.getSerializable(NOTIFICATION_ORG_ID_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_NEWS_ID_EXTRA)) {
                notificationNewsId = ((Integer) extras_.getSerializable(NOTIFICATION_NEWS_ID_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_SPECIAL_ID_EXTRA)) {
                notificationSpecialId = ((Integer) extras_.getSerializable(NOTIFICATION_SPECIAL_ID_EXTRA));
            }
            if (extras_.containsKey(FROM_VIDEO_TOUR_EXTRA)) {
                // getBoolean yields false when the key holds null or a non-boolean value, so
                // fromVideoTour becomes false in that case.
                fromVideoTour = extras_.getBoolean(FROM_VIDEO_TOUR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps the extras matched to the most recent intent.
        super.setIntent(newIntent);
        // Only keys present in the new intent are overwritten. If the first intent carried
        // notificationOrgId 5 and the new one has no such key, the field stays 5.
        injectExtras_();
    }

    @Override
    protected void showNoNetworkDialog() {
        // On the main thread the dialog is shown before the call returns. From any other thread it
        // is posted to the main thread with no delay, and the caller returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoNetworkDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    StarterActivity_.super.showNoNetworkDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void fetchDistrictSetupModelAndStart() {
        // Even a call from the main thread is queued on the background executor and returns at
        // once, so the base fetch never blocks the main thread. Its view work has to go through
        // methods such as showNoNetworkDialog, which hop back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StarterActivity_.super.fetchDistrictSetupModelAndStart();
                } catch (Throwable t) {
                    // A throwable from the base fetch is passed to the default uncaught-exception
                    // handler of the worker thread rather than staying inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * The intent, context and lastOptions fields come from ActivityIntentBuilder. The setters
     * below add extras to that intent and return this builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<StarterActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StarterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context. Keeping the fragment lets
            // startForResult deliver the result to it.
            super(fragment.getActivity(), StarterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StarterActivity_.class);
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

        public StarterActivity_.IntentBuilder_ notificationConversationId(String notificationConversationId) {
            return super.extra(NOTIFICATION_CONVERSATION_ID_EXTRA, notificationConversationId);
        }

        public StarterActivity_.IntentBuilder_ notificationOrgId(Integer notificationOrgId) {
            // The Integer setters keep the value boxed, so injectExtras_ reads it back with
            // getSerializable and a cast. Passing null stores the key with a null value, which
            // sets the field to null.
            return super.extra(NOTIFICATION_ORG_ID_EXTRA, notificationOrgId);
        }

        public StarterActivity_.IntentBuilder_ notificationNewsId(Integer notificationNewsId) {
            return super.extra(NOTIFICATION_NEWS_ID_EXTRA, notificationNewsId);
        }

        public StarterActivity_.IntentBuilder_ notificationSpecialId(Integer notificationSpecialId) {
            return super.extra(NOTIFICATION_SPECIAL_ID_EXTRA, notificationSpecialId);
        }

        public StarterActivity_.IntentBuilder_ fromVideoTour(boolean fromVideoTour) {
            // Read back with getBoolean into fromVideoTour.
            return super.extra(FROM_VIDEO_TOUR_EXTRA, fromVideoTour);
        }

    }

}
