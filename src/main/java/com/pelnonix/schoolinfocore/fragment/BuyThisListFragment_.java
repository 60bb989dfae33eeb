/*
 * Concrete subclass of BuyThisListFragment that builder() creates. It supplies the services and
 * adapter, saves and restores the retailers and supply list, and binds the header and list views.
 * In onCreate, init_ reads the arguments, restores saved state and fetches singletons, then runs
 * the after-inject hook. onViewCreated later triggers onViewChanged, which binds both views and
 * runs the ContentFragmentBase hook and then the BuyThisListFragment after-views hook.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RetailerAdapter_;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BuyThisListFragment_ extends BuyThisListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this instance's notifier replaces the global one, so the fragment
        // registers itself as the view listener; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating fragment_buy_this_list only when the parent class returns no
            // view.
            contentView_ = inflater.inflate(R.layout.fragment_buy_this_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references once the hierarchy is destroyed; a new view rebinds them.
        contentView_ = null;
        header = null;
        retailersView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Saved state is restored before the after-inject hook. A recreated fragment therefore
        // reloads the adapter from the restored retailers even though no setter was called.
        restoreSavedInstanceState_(savedInstanceState);
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        retailerAdapter = RetailerAdapter_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        afterInjectBuyThisListFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The list is stored as a Serializable, so the list given to setRetailers must be a
        // serializable List implementation for saving to succeed.
        bundle_.putSerializable("retailers", ((Serializable) retailers));
        bundle_.putSerializable("supplyList", supplyList);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no saved state, and the values from the setters stay. On
        // recreation both fields are replaced by the saved values, which are null if they were
        // null when saved.
        if (savedInstanceState == null) {
            return;
        }
        retailers = ((List<SupplyListAffiliate>) savedInstanceState.getSerializable("retailers"));
        supplyList = ((SupplyList) savedInstanceState.getSerializable("supplyList"));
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
        // The header is bound here, before afterViewsBuyThisListFragment writes the supply list
        // name into it.
        header = ((TextView) hasViews.internalFindViewById(R.id.buyThisListHeader));
        retailersView = ((RecyclerView) hasViews.internalFindViewById(R.id.buyThisListRetailerList));
        afterViewsContentFragmentBase();
        afterViewsBuyThisListFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                // Fills the inherited title field; the retailers and the supply list never come
                // from arguments.
                title = args.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BuyThisListFragment>
    {


        @Override
        public BuyThisListFragment build() {
            // Only arguments pass through the builder. Retailers and the supply list must still be
            // set on the returned fragment before it is created.
            BuyThisListFragment_ fragment_ = new BuyThisListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
