/*
 * Runtime subclass of ContactsFragment that carries out its AndroidAnnotations wiring. During
 * onCreate it reads the title argument, resolves services and the contact adapter, and then calls
 * the after-inject hook. During onViewCreated it binds the list views and runs the three
 * after-views hooks. Overrides of base UI methods move calls made off the main thread onto the UI
 * thread. Its builder carries only a title, so the parent node and custom title go through setters
 * on the built fragment.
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
import com.pelnonix.schoolinfocore.adapter.ContactListItemAdapter_;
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

public final class ContactsFragment_ extends ContactsFragment implements HasViews, OnViewChangedListener {

    /**
     * This is the only argument key. The parent node and fragment title live only in instance
     * fields, not in the arguments bundle.
     */
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current for the duration of init_, so the listener
        // registration targets it. The earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so the adapter and parent node are already wired
        // when the superclass runs.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the generic list layout, unattached, only when the superclass
        // provides no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are released together with the view. onViewChanged sets them again
        // when the fragment gets a new view.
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
        // Arguments are injected first, so title is set before any hook can read it.
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        // The adapter is assigned before afterInjectContactsFragment runs, because that hook hands
        // parentNode to it. Calling the hook earlier would reach a null adapter.
        contactListItemAdapter = ContactListItemAdapter_.getInstance_(getActivity());
        afterInjectContactsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactsFragment_.FragmentBuilder_ builder() {
        return new ContactsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups against a layout that lacks an id yield null for that field.
        filterText = (SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = (SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = (TextView) hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = (RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        // Base hooks run before afterViewsContactsFragment, so the title and offline setup are
        // done and recyclerView is bound before the adapter is initialised.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsContactsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves title null, and the base class then sets no toolbar title
        // from it.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Main-thread calls go straight to the superclass. Calls from other threads are posted
        // with zero delay, so they complete asynchronously after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSponsorVisibility(show);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // Calls the inherited implementation directly so the posted task does not come
                    // back into this override.
                    ContactsFragment_.super.setSponsorVisibility(show);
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
                    ContactsFragment_.super.forceHideSponsor();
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
                    ContactsFragment_.super.clearSearchFocus();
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
                    ContactsFragment_.super.refreshAdapterFilter(filterText);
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
                    ContactsFragment_.super.showEmptyMessage(message);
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
                    ContactsFragment_.super.hideEmptyMessage();
                }
            }, 0L);
        }
    }

    /**
     * The builder exposes title only. build returns a new instance carrying the args bundle, which
     * onCreate reads through injectFragmentArguments_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ContactsFragment_.FragmentBuilder_, ContactsFragment> {

        @Override
        public ContactsFragment build() {
            ContactsFragment_ fragment_ = new ContactsFragment_();
            // The bundle is set before the fragment is handed out, as onCreate needs it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
