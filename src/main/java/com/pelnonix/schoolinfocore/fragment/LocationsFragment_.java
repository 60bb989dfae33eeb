/*
 * Builds LocationsFragment with its title argument, fills its service and adapter fields, finds
 * its list views once the layout exists and sends the list's UI helpers to the main thread.
 * onCreate first reads arguments, assigns beans and runs the after-inject step. Then onViewCreated
 * drives onViewChanged, which binds the views and runs the three after-views steps from the base
 * classes down. View fields are cleared in onDestroyView, so they hold views only between view
 * creation and destruction.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LocationAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LocationsFragment that injects its beans and the title argument, binds the list views
 * and routes the list's UI calls to the main thread. MapFragment creates it with builder().
 */
public final class LocationsFragment_
    extends LocationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by the builder's title method and read back in injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Per-instance notifier; it receives this fragment as a listener because onCreate makes it the
     * current notifier while init_ registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ land here instead
        // of on whatever notifier was current; the previous one is put back after super.onCreate
        // so other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so beans, arguments and the parent node handed to the
        // adapter are ready when the base classes' onCreate runs; the fragment must already be
        // attached, since every bean lookup in init_ goes through getActivity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup outside that
        // window finds no view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base classes wins; only when they return null is the generic list
        // layout inflated, unattached, for the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping every bound view once the view is destroyed lets a fragment kept on the back
        // stack release its layout; the fields are bound again in onViewChanged when a new view is
        // made.
        super.onDestroyView();
        contentView_ = null;
        filterText = null;
        filterContainer = null;
        emptyMessageHolder = null;
        emptyMessage = null;
        recyclerView = null;
        refreshLayout = null;
        randomSponsorBannerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        locationAdapter = LocationAdapter_.getInstance_(getActivity());
        // Must come last: it passes parentNode to the adapter, and the adapter field is only
        // assigned on the line above.
        afterInjectLocationsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listeners registered while this notifier was current, this
        // fragment among them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocationsFragment_.FragmentBuilder_ builder() {
        return new LocationsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the inflated layout; an id missing from it leaves its field null.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        // The after-views steps run only after every field is bound, base class first;
        // afterViewsLocationsFragment needs recyclerView bound before it initialises the adapter.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsLocationsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only a present key overwrites title, so a fragment built without title() keeps the
            // field's existing value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean forceShow) {
        // On the main thread the base method runs at once; from any other thread it is posted with
        // no delay, so the caller returns before the change is applied. The other UI helpers below
        // use the same routing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(forceShow);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The outer-class super call makes the posted task reach the base
                    // implementation instead of re-entering this override.
                    LocationsFragment_.super.setSponsorVisibility(forceShow);
                }
            }, 0L);
        }
    }

    @Override
    protected void forceHideSponsor() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.forceHideSponsor();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationsFragment_.super.forceHideSponsor();
                }
            }, 0L);
        }
    }

    @Override
    protected void clearSearchFocus() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearSearchFocus();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationsFragment_.super.clearSearchFocus();
                }
            }, 0L);
        }
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence newText) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshAdapterFilter(newText);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationsFragment_.super.refreshAdapterFilter(newText);
                }
            }, 0L);
        }
    }

    @Override
    protected void showEmptyMessage(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEmptyMessage(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationsFragment_.super.showEmptyMessage(message);
                }
            }, 0L);
        }
    }

    @Override
    protected void hideEmptyMessage() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideEmptyMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LocationsFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments into a bundle that build attaches to a new instance; the result is typed
     * as LocationsFragment, so callers can call setParentNode on it before it is added.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<LocationsFragment_.FragmentBuilder_, LocationsFragment>
    {

        @Override
        public LocationsFragment build() {
            LocationsFragment_ fragment_ = new LocationsFragment_();
            // The arguments are attached before the fragment is added, so injectFragmentArguments_
            // finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public LocationsFragment_.FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG; a null title is still stored, so the key is present and
            // title is later set to null.
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

