/*
 * Adds to DistrictSetupNearbySchoolsFragment the wiring that its annotations describe. onCreate
 * injects the adapter and theme service and registers for view callbacks. onCreateView inflates
 * the layout. onViewCreated binds the three views, hooks up the search button and runs the
 * after-views setup, and onDestroyView clears those fields. contentView_ is shared by inflation,
 * view lookup and teardown. updateSchools is overridden so that the parent's version runs on the
 * main thread.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter_;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DistrictSetupNearbySchoolsFragment that injects its beans, binds its views, wires the
 * search button and moves updateSchools onto the main thread.
 */
public final class DistrictSetupNearbySchoolsFragment_
    extends DistrictSetupNearbySchoolsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only, so it calls back just this fragment's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * Hosts should create the fragment through this builder, so that the instance built is this
     * class, which does the injection.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's notifier is the current one, so the registration in
        // init_ lands on it. The previous notifier is put back afterwards so other code is not
        // left using this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged then leaves
        // the view fields null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached to the container here, because the fragment manager adds the returned
            // view.
            contentView_ = inflater.inflate(R.layout.fragment_district_setup_nearby_schools, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An updateSchools posted after this finds a null list and only keeps the result.
        contentView_ = null;
        nearbyList = null;
        emptyMessage = null;
        searchButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // init_ runs in onCreate, after onAttach, so getActivity already returns the host.
        portalAdapter = PortalAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass, once the view exists, so the lookups in onViewChanged find
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nearbyList = ((RecyclerView) hasViews.internalFindViewById(R.id.districtSetupNearbyList));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.districtSetupNearbyEmptyMessage));
        searchButton = ((Button) hasViews.internalFindViewById(R.id.districtSetupNearbySearchButton));
        // A layout without this id gives null, and then no listener is set.
        if (searchButton!= null) {
            searchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSearchClick();
                }

            }
            );
        }
        afterViewsDistrictSetupNearbySchoolsFragment();
    }

    @Override
    public void updateSchools(final PortalAppsByDistanceResult nearbySchools) {
        // The hosts call this from their background location work, so it is posted to the main
        // thread; on the main thread it runs at once.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.updateSchools(nearbySchools);
        } else {
            // Posts the work to the main thread with no delay, so it may run after the view is
            // destroyed; showSchools then sees a null list and only keeps the result.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call runs the parent's body directly instead of entering
                    // this override again.
                    DistrictSetupNearbySchoolsFragment_ .super.updateSchools(nearbySchools);
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictSetupNearbySchoolsFragment>
    {


        @Override
        public DistrictSetupNearbySchoolsFragment build() {
            // Builder arguments reach the fragment through setArguments before it is returned.
            DistrictSetupNearbySchoolsFragment_ fragment_ = new DistrictSetupNearbySchoolsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
