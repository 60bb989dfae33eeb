/*
 * Extends the fragment to supply its dependencies, view binding and threading. onCreate looks up
 * each bean and runs the after-inject hook, onCreateView inflates fragment_generic_list, and
 * onViewCreated binds views by id before the after-views hook runs. prepareModels is moved onto a
 * background executor, while showErrorAndGoBack and showEmptyMessage are forced onto the main
 * thread. Instances come from builder(), which builds this subclass so these overrides take
 * effect.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddDistrictOrganizationsFragment_
    extends AddDistrictOrganizationsFragment
    implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier: it receives this fragment as a listener during onCreate and calls
     * onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_ so that the listener registration lands
        // on this instance's notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups at those times yield
        // null views.
        return ((contentView_ == null)?null:(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class returns no view, the list layout is inflated without attaching it to
        // the container, leaving the attach to the fragment system.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view fields makes the null checks in showEmptyMessage skip a destroyed view
        // when the background load finishes late.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        refreshLayout = null;
        randomSponsorBannerView = null;
        mainContainer = null;
        emptyMessageHolder = null;
        emptyMessage = null;
    }

    /**
     * Beans are looked up through getActivity(), so the host must already be attached; the
     * after-inject hook at the end starts the background load during onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        districtOrganizationAdapter = DistrictOrganizationAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        districtOrganizationSelectorService = DistrictOrganizationSelectorService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        districtService = DistrictService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        afterInjectDistrictOrganizationsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then runs the after-views setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        mainContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.genericListMainContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        afterViewsDistrictOrganizationsFragment();
    }

    @Override
    protected void showErrorAndGoBack() {
        // On the main thread the call runs at once; from another thread it is posted with no delay
        // and completes after the caller returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorAndGoBack();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AddDistrictOrganizationsFragment_.super.showErrorAndGoBack();
                }
            }, 0L);
        }
    }

    @Override
    protected void showEmptyMessage(final String message) {
        // Same dispatch as showErrorAndGoBack, with the message captured for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showEmptyMessage(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AddDistrictOrganizationsFragment_.super.showEmptyMessage(message);
                }
            }, 0L);
        }
    }

    @Override
    protected void prepareModels() {
        // The base logic runs as a background executor task, and any throwable goes to the default
        // uncaught exception handler instead of being lost with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AddDistrictOrganizationsFragment_.super.prepareModels();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AddDistrictOrganizationsFragment>
    {


        @Override
        public AddDistrictOrganizationsFragment build() {
            // Builds this subclass rather than the base class, so injection, binding and threading
            // all apply; the builder's arguments become the fragment arguments.
            AddDistrictOrganizationsFragment_ fragment_ = new AddDistrictOrganizationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
