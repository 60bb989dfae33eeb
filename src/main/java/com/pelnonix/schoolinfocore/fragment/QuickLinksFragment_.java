/*
 * Wires QuickLinksFragment up at runtime through AndroidAnnotations. In onCreate it looks up the
 * services, the URL service and the adapter for the activity, reads the title argument, then calls
 * the after-inject hook. When the view is created it binds layout views into inherited fields and
 * runs the after-views hooks from the base classes down to QuickLinksFragment. Several UI-touching
 * base methods are overridden to hop onto the main thread when called from elsewhere. A nested
 * builder makes instances with an arguments bundle, and onDestroyView drops the bound view
 * references.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.QuickLinkListItemAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.ReachUrlService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuickLinksFragment_ extends QuickLinksFragment implements HasViews, OnViewChangedListener {
    /**
     * Bundle key for the title argument, shared by the builder's title method and
     * injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, and then
     * internalFindViewById returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers the fragment as listener;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and the after-inject hook run before super.onCreate, so base-class onCreate
        // sees the injected fields.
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
        // A superclass view takes precedence. fragment_generic_list is inflated only when super
        // returns null, and it is not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped after super so the old hierarchy can be released while the
        // fragment object lives on. onViewChanged rebinds them.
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
        quickLinksAdapter = QuickLinkListItemAdapter_.getInstance_(getActivity());
        // Both the adapter and reachUrlService must be set before afterInjectQuickLinksFragment;
        // the click handler later calls reachUrlService.
        reachUrlService = ReachUrlService_.getInstance_(getActivity());
        afterInjectQuickLinksFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only after super.onViewCreated, when the root view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up under the root view; an id absent from the layout leaves its field
        // null.
        filterText = hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        // Hooks run base first; afterViewsQuickLinksFragment needs recyclerView, which is bound
        // above.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsQuickLinksFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments or a missing title key leave the inherited title field unchanged.
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Off the main thread, the base call is posted to the UI thread with zero delay and this
        // method returns before it runs. On the main thread it runs at once. The other overrides
        // repeat this.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super calls the base method from within the Runnable instead
                    // of re-entering this override.
                    QuickLinksFragment_.super.setSponsorVisibility(show);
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
                    QuickLinksFragment_.super.forceHideSponsor();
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
                    QuickLinksFragment_.super.clearSearchFocus();
                }
            }, 0L);
        } else {
            super.clearSearchFocus();
        }
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // The parameter hides the inherited filterText view field; the given text is what gets
        // forwarded.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    QuickLinksFragment_.super.refreshAdapterFilter(filterText);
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
                    QuickLinksFragment_.super.showEmptyMessage(message);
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
                    QuickLinksFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        } else {
            super.hideEmptyMessage();
        }
    }

    /**
     * Sets only arguments. The parent node and toolbar title field are set afterwards through the
     * fragment's setters.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, QuickLinksFragment> {

        @Override
        public QuickLinksFragment build() {
            QuickLinksFragment_ fragment_ = new QuickLinksFragment_();
            // Arguments are set before attachment, so they can be read during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Writes the title under TITLE_ARG and returns the builder for chaining.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
