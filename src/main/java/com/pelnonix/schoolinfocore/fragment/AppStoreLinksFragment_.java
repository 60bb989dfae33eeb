/*
 * Concrete subclass of AppStoreLinksFragment that builder() creates, and the type that actually
 * runs. In onCreate, init_ reads the title argument, fetches singleton services and the adapter,
 * then calls the after-inject hook. onViewCreated then triggers onViewChanged, which binds the
 * list views and runs the after-views hooks of ContentFragmentBase, OfflineFragmentBase and
 * AppStoreLinksFragment in that order. Methods that touch the UI are wrapped so that calls from
 * background threads are posted to the main thread.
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
import com.pelnonix.schoolinfocore.adapter.AppStoreLinkAdapter_;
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

public final class AppStoreLinksFragment_ extends AppStoreLinksFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key that builder().title(...) writes and injectFragmentArguments_ copies into the inherited
     * title field. It is separate from fragmentTitle, which is set through setFragmentTitle.
     */
    public final static String TITLE_ARG = "title";

    /**
     * Per-instance notifier that holds this fragment as the view listener from onCreate until
     * onViewCreated fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this instance's one while init_ runs, so the
        // registration inside init_ lands here. The previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins. Only when that is null is
        // fragment_generic_list inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every bound view reference once the hierarchy is gone, so the old views are not
        // held; onViewChanged rebinds them if a new view is created.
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
     * The order matters. Arguments come first, then the services and adapter, and only then the
     * after-inject hook, which needs appStoreLinkAdapter to be non-null.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        appStoreLinkAdapter = AppStoreLinkAdapter_.getInstance_(getActivity());
        afterInjectAppStoreLinksFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after the base class has handled the new view, so the hooks see the
        // inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        // The after-views hooks run only after all seven views are bound, base classes first, so
        // afterViewsAppStoreLinksFragment can use recyclerView.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsAppStoreLinksFragment();
    }

    private void injectFragmentArguments_() {
        // With no arguments or no title key, title keeps its current value.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Each wrapper below follows this pattern. On the main thread the inherited method runs at
        // once; from any other thread it is posted to the UI thread with zero delay, so the caller
        // returns before the work is done.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(show);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AppStoreLinksFragment_.super.setSponsorVisibility(show);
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
                    AppStoreLinksFragment_.super.forceHideSponsor();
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
                    AppStoreLinksFragment_.super.clearSearchFocus();
                }
            }, 0L);
        }
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshAdapterFilter(filterText);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AppStoreLinksFragment_.super.refreshAdapterFilter(filterText);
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
                    AppStoreLinksFragment_.super.showEmptyMessage(message);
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
                    AppStoreLinksFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        }
    }

    /**
     * Fluent builder: args is the Bundle inherited from FragmentBuilder, filled by title() and
     * attached at build time.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AppStoreLinksFragment>
    {


        @Override
        public AppStoreLinksFragment build() {
            // Always returns this subclass, so the injection and binding above take effect.
            // Callers still set the parent node and title through setters on the result before
            // opening it.
            AppStoreLinksFragment_ fragment_ = new AppStoreLinksFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
