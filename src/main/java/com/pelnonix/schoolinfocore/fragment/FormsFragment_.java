/*
 * Extends FormsFragment so that its services, adapter, title argument and list views are filled in
 * through the AndroidAnnotations runtime. onCreate installs this instance's notifier while init_
 * registers the listener, reads the arguments, fetches the singletons and then calls
 * afterInjectFormsFragment. Once onCreateView has stored the root, onViewCreated fires
 * onViewChanged, which binds the views and runs the content, offline and forms after-view hooks in
 * that order. Sponsor, search-focus, filter and empty-message methods run directly on the main
 * thread and are posted to it from any other thread. The nested builder creates instances carrying
 * a title argument.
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
import com.pelnonix.schoolinfocore.adapter.FormListItemAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormsFragment_
    extends FormsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The same key is used by the builder's title() and by injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers its listener on this fragment's notifier, and the previous notifier is
        // restored once super.onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view is held, so bound fields stay null in that case.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is inflated only when the superclass returns no view, and it is left
            // unattached for the fragment manager.
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the root and every bound view so none outlive the destroyed view hierarchy.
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
        formsAdapter = FormListItemAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        // The after-inject hook runs last, once every bean is assigned, so formsAdapter exists
        // when the parent form is passed to it.
        afterInjectFormsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super and relies on contentView_ stored in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FormsFragment_.FragmentBuilder_ builder() {
        return new FormsFragment_.FragmentBuilder_();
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
        afterViewsContentFragmentBase();
        // The base hooks run from the most general to the forms-specific one, so the list views
        // are prepared before the forms adapter is attached to recyclerView.
        afterViewsOfflineFragmentBase();
        afterViewsFormsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // If the arguments or the key are absent, title is left as it was.
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean isVisible) {
        // On the main thread the call runs immediately. Otherwise it is posted with an empty id
        // and zero delay, so the caller continues before the visibility changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setSponsorVisibility(isVisible);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FormsFragment_.super.setSponsorVisibility(isVisible);
                }

            }
            , 0);
        }
    }

    @Override
    protected void forceHideSponsor() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.forceHideSponsor();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FormsFragment_.super.forceHideSponsor();
                }

            }
            , 0);
        }
    }

    @Override
    protected void clearSearchFocus() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.clearSearchFocus();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FormsFragment_.super.clearSearchFocus();
                }

            }
            , 0);
        }
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // Inside the posted task, filterText refers to this captured parameter, not to the
        // SearchView field of the same name.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.refreshAdapterFilter(filterText);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FormsFragment_.super.refreshAdapterFilter(filterText);
                }

            }
            , 0);
        }
    }

    @Override
    protected void showEmptyMessage(final String message) {
        // The message is captured so the deferred call shows exactly the text that was passed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showEmptyMessage(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FormsFragment_.super.showEmptyMessage(message);
                }

            }
            , 0);
        }
    }

    @Override
    protected void hideEmptyMessage() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.hideEmptyMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    FormsFragment_.super.hideEmptyMessage();
                }

            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FormsFragment_.FragmentBuilder_, FormsFragment>
    {


        @Override
        public FormsFragment build() {
            // The subclass is created so that injection and binding happen, and the builder's args
            // become its arguments.
            FormsFragment_ fragment_ = new FormsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FormsFragment_.FragmentBuilder_ title(String title) {
            // Returns this for chaining, and the stored title is read back into the title field
            // during onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
