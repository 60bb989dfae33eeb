/*
 * Completes OfflineFragmentBase with concrete lifecycle wiring. In onCreate, init_ registers this
 * fragment with a notifier of its own, reads the title argument and fetches service singletons.
 * onCreateView keeps the root view, and onViewCreated fires onViewChanged, which looks up each
 * view by id and then runs the ContentFragmentBase hook followed by the OfflineFragmentBase hook.
 * Each UI-thread method runs the parent version directly on the main thread and otherwise posts it
 * to UiThreadExecutor. onDestroyView nulls the root and every view field, which is what the
 * parent's null checks guard against.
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

public final class OfflineFragmentBase_ extends OfflineFragmentBase implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's title() and by injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Collects the listener that init_ registers; it is notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * The notifier is swapped in only around init_ and super.onCreate, so
     * registerOnViewChangedListener lands in this fragment's notifier, and the previous one is
     * restored afterwards. Services are fetched before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, since contentView_ is null then.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    /**
     * Uses the parent's view if it returns one, otherwise inflates fragment_generic_list without
     * attaching it, leaving attachment to the fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    /**
     * Clearing every view reference here makes later bus events and posted tasks find null fields
     * instead of views from a destroyed layout.
     */
    @Override
    public void onDestroyView() {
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

    /**
     * Reads arguments and takes each service from its getInstance_ call using the host activity.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * All view fields must be set before the two hooks run, because afterViewsOfflineFragmentBase
     * dereferences filterContainer, recyclerView, filterText, refreshLayout and the banner without
     * null checks.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        filterText = (SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = (SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = (TextView) hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = (RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
    }

    /**
     * Title is overwritten only when the key is present; missing arguments leave the inherited
     * value untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    /**
     * Callers on the main thread run synchronously. Any other thread posts a task with an empty id
     * and zero delay, which runs later on the UI thread with the captured argument. The same
     * pattern repeats in the overrides below.
     */
    @Override
    protected void setSponsorVisibility(final boolean forceShow) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(forceShow);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    OfflineFragmentBase_.super.setSponsorVisibility(forceShow);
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
                    OfflineFragmentBase_.super.forceHideSponsor();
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
                    OfflineFragmentBase_.super.clearSearchFocus();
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
                    OfflineFragmentBase_.super.refreshAdapterFilter(newText);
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
                    OfflineFragmentBase_.super.showEmptyMessage(message);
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
                    OfflineFragmentBase_.super.hideEmptyMessage();
                }
            }, 0L);
        }
    }

    /**
     * build() creates the concrete subclass and hands it the collected arguments bundle. title()
     * stores its value under TITLE_ARG so that injectFragmentArguments_ reads it back in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OfflineFragmentBase> {

        @Override
        public OfflineFragmentBase build() {
            OfflineFragmentBase_ fragment_ = new OfflineFragmentBase_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
