/*
 * Subclass of InfoPagesFragment that supplies its services, adapter, arguments and list views, and
 * keeps its UI methods on the main thread. onCreate injects the singletons, then calls
 * afterInjectInfoPagesFragment, and only then lets the superclass create. onViewCreated binds the
 * search box, list, refresh layout, empty-message and sponsor views, then runs three after-views
 * hooks: the two base hooks first and this list's own hook last. Six UI methods check the current
 * thread and either run the superclass body at once or post it to the main thread, while
 * FragmentBuilder_ carries only a title argument.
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
import com.pelnonix.schoolinfocore.adapter.InfoPageAdapter_;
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

public final class InfoPagesFragment_ extends InfoPagesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The only key injectFragmentArguments_ reads; the parent node and fragmentTitle are passed
     * through setters, not through the bundle.
     */
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach to it; the
        // previous notifier is restored once creation finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null whenever no root view is held, that is before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The generic list layout is inflated only when the superclass returned no view, and it is
        // not attached because the fragment manager adds it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view bound in onViewChanged is cleared so a fragment kept on the back stack holds
        // no dead views; the next onViewCreated binds them again.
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
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        // The adapter is injected before afterInjectInfoPagesFragment runs, since that hook calls
        // into it whenever a parent node was set.
        infoPageAdapter = InfoPageAdapter_.getInstance_(getActivity());
        afterInjectInfoPagesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InfoPagesFragment_.FragmentBuilder_ builder() {
        return new InfoPagesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the layout; all seven fields are
        // assigned before any hook runs, so every hook can use any of them.
        filterText = (SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = (SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = (TextView) hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = (RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        this.afterViewsContentFragmentBase();
        this.afterViewsOfflineFragmentBase();
        // Runs last, after both base hooks, and sets up the click handler and adapter on the
        // recyclerView bound above.
        this.afterViewsInfoPagesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Each of the six UI methods uses the same dispatch: a main-thread caller runs the
        // superclass body synchronously, while any other thread posts it with zero delay, so the
        // body runs later and the caller does not wait.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(show);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    InfoPagesFragment_.super.setSponsorVisibility(show);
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
                    InfoPagesFragment_.super.forceHideSponsor();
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
                    InfoPagesFragment_.super.clearSearchFocus();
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
                    InfoPagesFragment_.super.refreshAdapterFilter(filterText);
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
                    InfoPagesFragment_.super.showEmptyMessage(message);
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
                    InfoPagesFragment_.super.hideEmptyMessage();
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InfoPagesFragment_.FragmentBuilder_, InfoPagesFragment>
    {


        @Override
        public InfoPagesFragment build() {
            // The builder's bundle becomes the fragment's arguments, and injectFragmentArguments_
            // reads the title back in onCreate.
            InfoPagesFragment_ fragment_ = new InfoPagesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InfoPagesFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
