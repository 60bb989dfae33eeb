/*
 * Concrete subclass of SupplyListsFragment that fills in its services, views and arguments, then
 * calls the parent's hooks in a fixed order. onCreate registers this object on a temporary
 * OnViewChangedNotifier, reads the title argument, takes the services from singleton getters and
 * calls afterInjectSupplyListsFragment. onCreateView inflates fragment_generic_list only when the
 * parent returns no view. onViewCreated then fires onViewChanged, which looks up the three views
 * and runs the base hook and then the list hook. builder() creates instances with the title stored
 * in the arguments.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SupplyListAdapter_;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SupplyListsFragment_ extends SupplyListsFragment implements HasViews, OnViewChangedListener {


    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only around init_, so the registration inside init_ binds to
        // this fragment's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup in those windows
        // yields a null field.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the parent is kept; the layout is inflated only when the parent
        // returned null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped with the destroyed view. A later onCreateView and
        // onViewChanged bind fresh ones.
        contentView_ = null;
        recyclerView = null;
        refreshLayout = null;
        sponsorBanner = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        supplyListAdapter = SupplyListAdapter_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        // Called last, so every service field above is set when the parent's hook uses the
        // adapter, preferences and organization manager.
        afterInjectSupplyListsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        sponsorBanner = hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        // The base class hook runs before the list hook.
        afterViewsContentFragmentBase();
        afterViewsSupplyListsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                // title is overwritten only when the key is present. A fragment built without
                // title() keeps whatever value the field already holds.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SupplyListsFragment> {

        @Override
        public SupplyListsFragment build() {
            SupplyListsFragment_ fragment_ = new SupplyListsFragment_();
            // args belongs to FragmentBuilder and carries any title() set before build().
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}
