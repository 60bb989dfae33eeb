package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DistrictSetupMainFragment that injects its beans, binds its views and wires the two
 * buttons. Create it through builder() so this class is the one instantiated.
 */
public final class DistrictSetupMainFragment_
    extends DistrictSetupMainFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped while init_ runs, so this fragment registers on its own notifier;
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null while there is no content view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass supplies no view; the fragment manager
        // attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_district_setup_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields go with the view and are bound again in onViewChanged.
        contentView_ = null;
        organizationsList = null;
        doneButton = null;
        nearbyButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        districtSetupAdapter = DistrictSetupAdapter_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        organizationsList = ((RecyclerView) hasViews.internalFindViewById(R.id.districtSetupOrganizationsList));
        doneButton = ((Button) hasViews.internalFindViewById(R.id.districtSetupDoneButton));
        nearbyButton = ((Button) hasViews.internalFindViewById(R.id.districtSetupNearbyButton));
        if (doneButton!= null) {
            doneButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onDoneClick();
                }

            }
            );
        }
        if (nearbyButton!= null) {
            nearbyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNearbyClick();
                }

            }
            );
        }
        // Runs last, once every field and listener is set.
        afterViewsDistrictSetupMainFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictSetupMainFragment>
    {


        @Override
        public DistrictSetupMainFragment build() {
            DistrictSetupMainFragment_ fragment_ = new DistrictSetupMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
