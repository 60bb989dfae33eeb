/*
 * Subclass of DocumentsFragment that fills in its services, title argument and view fields, and
 * sends some UI calls to the main thread. FragmentBuilder_ creates the instance with an argument
 * bundle that can carry a title. During onCreate this object registers with a notifier that is
 * installed only for that call, then reads the title, fetches the service instances and runs
 * afterInjectDocumentsFragment. Once the view exists, onViewCreated triggers onViewChanged, which
 * looks up each view field by id and then runs the after-views hooks. onDestroyView clears those
 * fields again, and six UI methods either run directly or are posted to the main thread, depending
 * on the calling thread.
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
import com.pelnonix.schoolinfocore.adapter.DocumentListItemAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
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

public final class DocumentsFragment_
        extends DocumentsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's title setter and injectFragmentArguments_, so both sides
     * must use this same constant.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Root view of the fragment, set in onCreateView and cleared in onDestroyView; while it is
     * null, internalFindViewById finds nothing.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; onCreate installs it so that the registration in init_
     * attaches this fragment to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static DocumentsFragment_.FragmentBuilder_ builder() {
        return new DocumentsFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier installs this fragment's notifier and returns the previous one.
        // Restoring it afterwards keeps listeners that register later from attaching to this
        // fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the title and services are already set when the
        // superclass's onCreate runs.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed; the cast is unchecked
        // and fails only where the caller uses the result as the wrong type.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; the generic list layout is
        // inflated only when it returns null, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are nulled after the superclass has finished, so no reference to a
        // discarded layout outlives the view.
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
        // Goes to the notifier installed by onCreate, so onViewChanged is called when
        // onViewCreated fires it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each service is fetched through getInstance_ with the current activity as context.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
        documentsAdapter = DocumentListItemAdapter_.getInstance_(getActivity());
        // Called once every service field is set but before any view exists, so code in this hook
        // cannot rely on the view fields.
        afterInjectDocumentsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each registered listener, which here means this fragment binding
        // its own views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks the id, and a view of another type makes
        // the cast throw ClassCastException.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        // The hooks run in this fixed order after all view fields are assigned, so each one can
        // use any of the bound views.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsDocumentsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no bundle or no title key, title keeps whatever value it already had.
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Calls on the main thread run the superclass code right away. From other threads the call
        // is posted through UiThreadExecutor with an empty id and zero delay, so it runs later and
        // the caller does not wait.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(show);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    DocumentsFragment_.super.setSponsorVisibility(show);
                }
            }, 0L);
        }
    }

    @Override
    protected void forceHideSponsor() {
        // Same main-thread routing as setSponsorVisibility, with no arguments to capture.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.forceHideSponsor();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    DocumentsFragment_.super.forceHideSponsor();
                }
            }, 0L);
        }
    }

    @Override
    protected void clearSearchFocus() {
        // Same main-thread routing, so the search view's focus is only changed on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearSearchFocus();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    DocumentsFragment_.super.clearSearchFocus();
                }
            }, 0L);
        }
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // The parameter hides the filterText field, so inside this method filterText is the text
        // passed in and not the SearchView.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshAdapterFilter(filterText);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    DocumentsFragment_.super.refreshAdapterFilter(filterText);
                }
            }, 0L);
        }
    }

    @Override
    protected void showEmptyMessage(final String message) {
        // The message is captured as a final parameter so the posted task can use it after this
        // method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEmptyMessage(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    DocumentsFragment_.super.showEmptyMessage(message);
                }
            }, 0L);
        }
    }

    @Override
    protected void hideEmptyMessage() {
        // Same routing as showEmptyMessage, so showing and hiding the empty message both reach the
        // views on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideEmptyMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    DocumentsFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments in the args bundle inherited from FragmentBuilder; title is the only
     * argument this builder sets.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<DocumentsFragment_.FragmentBuilder_, DocumentsFragment> {


        @Override
        public DocumentsFragment build() {
            // Each build call creates a new fragment and gives it the builder's current args
            // bundle.
            DocumentsFragment_ fragment_ = new DocumentsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DocumentsFragment_.FragmentBuilder_ title(String title) {
            // Returns the builder itself, so calls can be chained as builder().title(t).build().
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
