/*
 * Supplies the views and services that DistrictSetupSearchFragment declares, and routes its
 * nearby-button setup to the main thread. During onCreate, init_ registers this fragment with its
 * own notifier and fetches the two services. onCreateView keeps the root view in contentView_.
 * onViewCreated then fires onViewChanged, which looks up the four views inside that root, attaches
 * the nearby click and calls the base after-views hook. onDestroyView drops the root and every
 * view reference, so later lookups return null.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DistrictSetupSearchFragment that injects its beans, binds its views, wires the nearby
 * button and moves setupSearchNearbyButton onto the main thread.
 */
public final class DistrictSetupSearchFragment_
    extends DistrictSetupSearchFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; notifyViewChanged in
     * onViewCreated calls them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * Callers create the fragment through this builder so that they get this subclass, which does
     * the injection, rather than the bare base class.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is made
        // current while init_ runs and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so portalAdapter and appThemeService are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks only inside this fragment's root, so it returns null before onCreateView and after
        // onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view returned by the base class is kept; the layout is inflated only when the
        // base returns null, with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_district_setup_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A posted setupSearchNearbyButton that runs after this finds a null button.
        contentView_ = null;
        searchView = null;
        searchNearbyButton = null;
        schoolsList = null;
        emptyMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both services are fetched with the hosting activity as their context.
        portalAdapter = PortalAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated and calls onViewChanged on this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout gives null, and a view of another type fails the
        // cast.
        searchView = ((SearchView) hasViews.internalFindViewById(R.id.districtSetupSearchView));
        searchNearbyButton = ((Button) hasViews.internalFindViewById(R.id.districtSetupSearchNearbyButton));
        schoolsList = ((RecyclerView) hasViews.internalFindViewById(R.id.districtSetupSearchList));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.districtSetupSearchEmptyMessage));
        // A layout without the button gets no click handler.
        if (searchNearbyButton!= null) {
            searchNearbyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSearchNearbyClick();
                }

            }
            );
        }
        // Runs only after all four view fields are set, so the hook can use them.
        afterViewsDistrictSetupSearchFragment();
    }

    @Override
    public void setupSearchNearbyButton() {
        // Runs at once on the main thread; from any other thread it is posted with no delay.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.setupSearchNearbyButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call runs the base setup directly; an unqualified call
                    // would mean the Runnable's own superclass.
                    DistrictSetupSearchFragment_ .super.setupSearchNearbyButton();
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictSetupSearchFragment>
    {


        @Override
        public DistrictSetupSearchFragment build() {
            // The builder's collected arguments are set before the fragment is handed out.
            DistrictSetupSearchFragment_ fragment_ = new DistrictSetupSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
