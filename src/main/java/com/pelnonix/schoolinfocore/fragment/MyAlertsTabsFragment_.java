/*
 * Adds bean lookup, view binding, argument reading and thread dispatch on top of
 * MyAlertsTabsFragment. onCreate installs this fragment's view notifier, fetches the service
 * singletons and the title, and runs the after-inject hook, which starts loading the alert
 * settings. When the view is created, the tab widgets are bound and the after-views hooks run.
 * loadMyAlerts is moved to a background executor, and loadMyAlertsFinished is sent back to the
 * main thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAlertsTabsFragment_
  extends MyAlertsTabsFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the listener registration inside init_ target this fragment's notifier, then
        // restores whatever notifier was installed before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ ends by calling the after-inject hook, so the background settings request is
        // already running before super.onCreate returns.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the tabs layout when the base class returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_my_alerts_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only the widget fields are cleared; the tab adapter and the loaded settings in the base
        // class survive for the next view.
        slidingTabs = null;
        tabsViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        // Runs after every bean is assigned, because the load it starts uses apiClient and
        // organizationManager.
        myAlertsTabFragmentAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAlertsTabsFragment_.FragmentBuilder_ builder() {
        return new MyAlertsTabsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding happens in onViewChanged, after onViewCreated; the views are null before that
        // point.
        slidingTabs = ((TabLayout) hasViews.internalFindViewById(R.id.slidingTabs));
        tabsViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.tabsViewPager));
        // Both hooks need the tab widgets, which are bound just above; the base-class hook runs
        // first.
        afterViewsContentFragmentBase();
        myAlertsTabFragmentAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // The title is set only when the argument is present.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void loadMyAlertsFinished(final MyAlerts myAlerts) {
        // On the main thread the base method runs immediately; from the loading worker it is
        // posted with zero delay, so the UI widgets are touched only on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MyAlertsTabsFragment_.super.loadMyAlertsFinished(myAlerts);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsTabsFragment_.super.loadMyAlertsFinished(myAlerts);
            }

        }, 0L);
    }

    @Override
    protected void loadMyAlerts() {
        // The base loadMyAlerts runs on a pooled thread, and the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyAlertsTabsFragment_.super.loadMyAlerts();
                } catch (Throwable e) {
                    // Errors that escape the base method's own catch block, such as Errors, go to
                    // the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
      extends FragmentBuilder<MyAlertsTabsFragment_.FragmentBuilder_, MyAlertsTabsFragment>
    {


        @Override
        public MyAlertsTabsFragment build() {
            // The built instance is this subclass, so injection and threading apply; title()
            // values arrive as fragment arguments.
            MyAlertsTabsFragment_ fragment_ = new MyAlertsTabsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAlertsTabsFragment_.FragmentBuilder_ title(String title) {
            args.putString(MyAlertsTabsFragment_.TITLE_ARG, title);
            return this;
        }

    }

}
