/*
 * Wires the district organizations list into the AndroidAnnotations lifecycle. onCreate fetches
 * every bean instance and registers for view changes. onViewCreated then binds the four views by
 * id and calls afterViewsDistrictSchoolsFragment. Menu taps are routed to the add and
 * icon-settings handlers. fetchDistrictSetupModel is moved onto a background executor, and the
 * view fields are cleared in onDestroyView so a recreated view is bound afresh.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter_;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictOrganizationsFragment_
    extends DistrictOrganizationsFragment
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped around init_ so the registration made there attaches to this
        // fragment's notifier and not to whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_((savedInstanceState));
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent class supplies no view, the generic list layout is inflated here; it holds
        // the ids bound in onViewChanged.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views means nothing touches the old view after it is destroyed;
        // onViewChanged binds them again when a new view is created.
        recyclerView = null;
        refreshLayout = null;
        randomSponsorBannerView = null;
        mainContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The beans are taken from getActivity(), which is available because the fragment is
        // attached before onCreate runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appIconService = AppIconService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        districtOrganizationAdapter = DistrictOrganizationAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        districtOrganizationSelectorService = DistrictOrganizationSelectorService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        districtService = DistrictService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four views must be bound before afterViewsDistrictSchoolsFragment runs, since it
        // uses each of them right away.
        recyclerView = hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        mainContainer = hasViews.internalFindViewById(R.id.genericListMainContainer);
        afterViewsDistrictSchoolsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true marks the item as handled; any other id falls through to the default
        // handling.
        if (itemId == R.id.action_add_organization) {
            onAddOrganization();
            return true;
        }
        if (itemId == R.id.action_app_icon_settings) {
            onAppIconSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void fetchDistrictSetupModel() {
        // Queues the parent's load with no delay, so the district service call and list refresh
        // run off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Calls the parent method, not this override, which would only queue another
                    // task.
                    DistrictOrganizationsFragment_.super.fetchDistrictSetupModel();
                } catch (Throwable e) {
                    // Any failure in the load is passed to the default uncaught-exception handler
                    // rather than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictOrganizationsFragment>
    {


        @Override
        public DistrictOrganizationsFragment build() {
            DistrictOrganizationsFragment_ fragment_ = new DistrictOrganizationsFragment_();
            // The arguments collected by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
