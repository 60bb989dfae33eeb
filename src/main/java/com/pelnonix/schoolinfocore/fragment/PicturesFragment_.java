/*
 * Wires PicturesFragment up at runtime through AndroidAnnotations. In onCreate it looks up the
 * service and adapter instances for the activity, reads the title argument, then calls the
 * after-inject hook. Once the view exists it binds the layout's views into inherited fields and
 * runs the after-views hooks, from the base classes down to PicturesFragment. Several UI-touching
 * base methods are overridden to move onto the main thread when called from another thread. A
 * nested builder creates instances with an arguments bundle, and onDestroyView drops the bound
 * view references.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PictureListItemAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicturesFragment_ extends PicturesFragment implements HasViews, OnViewChangedListener {
    /**
     * Bundle key for the title argument; FragmentBuilder_.title writes it and
     * injectFragmentArguments_ reads it.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Root view returned from onCreateView. It is null before creation and after onDestroyView,
     * and then internalFindViewById returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the fragment as a listener,
        // then puts the previous notifier back so later registrations go to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and the after-inject hook run before super.onCreate, so the base-class
        // onCreate already sees the services and the adapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by a superclass is kept. Only when that is null is fragment_generic_list
        // inflated here, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bound views are cleared after super so the destroyed view hierarchy can be released
        // while the fragment object lives on. onViewChanged binds them again for the next view.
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
        // The adapter must be assigned before afterInjectPicturesFragment, which passes the parent
        // node to it.
        picturesAdapter = PictureListItemAdapter_.getInstance_(getActivity());
        afterInjectPicturesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated, once the root view exists and
        // internalFindViewById can resolve ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up under the root view; an id missing from the layout leaves its
        // field null.
        filterText = hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        // Hooks run from the most basic class down to PicturesFragment, whose hook uses the
        // recyclerView bound just above.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsPicturesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no title key, the inherited title field keeps its current value.
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Called off the main thread, the base method is posted to the UI thread with zero delay
        // and this call returns at once. On the main thread it runs directly. The overrides below
        // follow the same pattern.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super reaches the base implementation from inside the
                    // anonymous Runnable, not this override, so the call cannot loop back here.
                    PicturesFragment_.super.setSponsorVisibility(show);
                }
            }, 0L);
        } else {
            super.setSponsorVisibility(show);
        }
    }

    @Override
    protected void forceHideSponsor() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PicturesFragment_.super.forceHideSponsor();
                }
            }, 0L);
        } else {
            super.forceHideSponsor();
        }
    }

    @Override
    protected void clearSearchFocus() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PicturesFragment_.super.clearSearchFocus();
                }
            }, 0L);
        } else {
            super.clearSearchFocus();
        }
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // The parameter hides the inherited filterText view field; the CharSequence passed in is
        // what reaches the base method.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PicturesFragment_.super.refreshAdapterFilter(filterText);
                }
            }, 0L);
        } else {
            super.refreshAdapterFilter(filterText);
        }
    }

    @Override
    protected void showEmptyMessage(final String message) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PicturesFragment_.super.showEmptyMessage(message);
                }
            }, 0L);
        } else {
            super.showEmptyMessage(message);
        }
    }

    @Override
    protected void hideEmptyMessage() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PicturesFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        } else {
            super.hideEmptyMessage();
        }
    }

    /**
     * Sets only arguments. The parent node and toolbar title field still have to be set on the
     * built fragment through its setters.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PicturesFragment> {

        @Override
        public PicturesFragment build() {
            PicturesFragment_ fragment_ = new PicturesFragment_();
            // Arguments are set before the fragment is attached, so injectFragmentArguments_ finds
            // them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title under TITLE_ARG and returns this builder so calls can be chained.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
