/*
 * Runtime subclass of ContactNewsFragment that carries out its AndroidAnnotations wiring. During
 * onCreate, init_ reads the arguments bundle and resolves the services and the news adapter.
 * During onViewCreated, a notifier calls onViewChanged, which binds the list views and runs the
 * after-views hooks from the most general class down. Six base-class UI methods are overridden so
 * that calls from background threads run on the main thread. Instances come from FragmentBuilder_,
 * which writes title, categoryId and contactId into the arguments bundle that init_ later reads.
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
import com.pelnonix.schoolinfocore.adapter.ContactNewsAdapter_;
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

public final class ContactNewsFragment_ extends ContactNewsFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_. A value written
     * under one key and read under another would silently keep the field's default.
     */
    public static final String CATEGORY_ID_ARG = "categoryId";
    public static final String TITLE_ARG = "title";
    public static final String CONTACT_ID_ARG = "contactId";

    /**
     * Root view, null before onCreateView and after onDestroyView. While it is null,
     * internalFindViewById returns null for every id.
     */
    private View contentView_;

    /**
     * Per-instance notifier. init_ registers this fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whatever notifier is current. Installing this
        // instance's notifier around init_ makes the registration land here, and the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the arguments, services and adapter are already
        // assigned when the superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins. Only a null result inflates the generic list
        // layout, with attachToRoot false because the fragment machinery adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Once the view is gone, the fragment drops every view reference so it holds no stale
        // views while it lives on without one. onViewChanged fills them again when a new view is
        // created.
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
        // getActivity is available here because onCreate follows onAttach. All five collaborators
        // are resolved with the activity as context.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        contactNewsAdapter = ContactNewsAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier after the superclass has handled the view leads to onViewChanged
        // with this fragment as the HasViews source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactNewsFragment_.FragmentBuilder_ builder() {
        return new ContactNewsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById on the root view. An id missing from the
        // layout leaves its field null instead of failing here.
        filterText = (SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = (SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = (TextView) hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = (RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        // Hooks run from the most general class down: ContentFragmentBase applies the title,
        // OfflineFragmentBase follows, then ContactNewsFragment. This order means the adapter
        // setup runs after recyclerView and the base setup are in place.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsContactNewsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or a missing key the field keeps its default, so title stays null and
        // each id stays 0.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(CATEGORY_ID_ARG)) {
                categoryId = args_.getInt(CATEGORY_ID_ARG);
            }
            if (args_.containsKey(CONTACT_ID_ARG)) {
                contactId = args_.getInt(CONTACT_ID_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // On the main thread the superclass method runs at once. From any other thread it is
        // posted to the UI thread with no delay and an empty id, and this call returns before it
        // runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(show);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches the inherited method, not this override, so
                    // the posted task does not pass back through the thread check.
                    ContactNewsFragment_.super.setSponsorVisibility(show);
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
                    ContactNewsFragment_.super.forceHideSponsor();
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
                    ContactNewsFragment_.super.clearSearchFocus();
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
                    ContactNewsFragment_.super.refreshAdapterFilter(filterText);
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
                    ContactNewsFragment_.super.showEmptyMessage(message);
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
                    ContactNewsFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        }
    }

    /**
     * Each setter stores one value in the inherited args bundle and returns the builder for
     * chaining. build creates a fresh fragment carrying that bundle, which
     * injectFragmentArguments_ reads back in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ContactNewsFragment_.FragmentBuilder_, ContactNewsFragment> {

        @Override
        public ContactNewsFragment build() {
            ContactNewsFragment_ fragment_ = new ContactNewsFragment_();
            // The arguments are attached before the fragment is returned, so they exist before
            // onCreate reads them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactNewsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public ContactNewsFragment_.FragmentBuilder_ categoryId(int categoryId) {
            args.putInt(CATEGORY_ID_ARG, categoryId);
            return this;
        }

        public ContactNewsFragment_.FragmentBuilder_ contactId(int contactId) {
            args.putInt(CONTACT_ID_ARG, contactId);
            return this;
        }
    }
}
