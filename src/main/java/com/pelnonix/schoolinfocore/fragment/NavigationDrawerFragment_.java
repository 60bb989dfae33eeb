/*
 * Extends the navigation drawer fragment to supply its collaborators, find its list view and run
 * the drawer toggles on the main thread. On creation it registers itself with a per-instance
 * view-change notifier. It then fills the menu adapter and three service fields from the hosting
 * activity and calls the after-inject hook. Once the view exists, onViewCreated fires the
 * notifier, which looks up the menu list and calls the after-views hook. Instances come from the
 * nested builder, which attaches its argument bundle.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.HeaderListView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationDrawerFragment_
    extends NavigationDrawerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier the current one while init_ runs is what lets
        // registerOnViewChangedListener attach to it. The previous notifier is put back after
        // super.onCreate so that registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base class already has its adapter and
        // services there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, because contentView_ is only
        // set in between.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The drawer layout is inflated only when the superclass supplies no view; attach is
            // false because the fragment manager adds the returned view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the list reference and the root view lets the destroyed view hierarchy be
        // released while the fragment itself stays alive.
        menuListView = null;
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        menuAdapter = MenuAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        afterInjectNavigationDrawerFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NavigationDrawerFragment_ .FragmentBuilder_ builder() {
        return new NavigationDrawerFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        menuListView = hasViews.internalFindViewById(R.id.navigationFragmentListView);
        afterViewsNavigationDrawerFragment();
    }

    @Override
    public void disableDrawer() {
        // Called off the main thread, the toggle is posted to the main thread with no delay, and
        // this call returns before the toggle runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.disableDrawer();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    NavigationDrawerFragment_ .super.disableDrawer();
                }

            }
            , 0);
        }
    }

    @Override
    public void enableDrawer() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableDrawer();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    NavigationDrawerFragment_ .super.enableDrawer();
                }

            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationDrawerFragment_ .FragmentBuilder_, NavigationDrawerFragment>
    {


        @Override
        public NavigationDrawerFragment build() {
            NavigationDrawerFragment_ fragment_ = new NavigationDrawerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
