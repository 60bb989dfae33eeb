/*
 * Supplies the fragment's wiring by subclassing it. It resolves the services, reads the title
 * argument, inflates the layout, binds the three views and then runs the after-views methods. It
 * clears the view references when the view is destroyed. The order comes from the lifecycle:
 * onCreate registers for view notifications, onViewCreated triggers the binding, and onDestroyView
 * undoes it. Methods meant for the UI thread run at once on the main thread and are posted to it
 * otherwise, and subscribe goes to a background executor.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactSubscriptionAdapter_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyContactAlertsFragment_
    extends MyContactAlertsFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Holds the same key as the literal used by the builder's title method and by
     * injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous one is restored afterwards. init_ runs
        // before super.onCreate, so the fields are set before the base class's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so binding at those times
        // yields null views.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout itself when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_subscriptions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view references after teardown is what the null checks in enableFilter,
        // clearSearchFocus and the focus listener rely on.
        this.contentView_ = null;
        this.contactSubscriptionListView = null;
        this.filterContainer = null;
        this.filter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each service comes from getInstance_ with the hosting activity as its context; because
        // this runs in onCreate, the services are set before any view callback.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        contactSubscriptionAdapter = ContactSubscriptionAdapter_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which runs only because init_ registered this instance with this
        // notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactSubscriptionListView = ((ListView) hasViews.internalFindViewById(R.id.contactSubscriptionListView));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.contactSubscriptionFilterShadow));
        filter = ((SearchView) hasViews.internalFindViewById(R.id.contactSubscriptionFilter));
        // The base class's after-views step runs before this class's, so the adapter is attached
        // after the base setup.
        afterViewsContentFragmentBase();
        afterViewsContactSubscriptionsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("title")) {
                // Set only when the key is present; otherwise title keeps its existing value.
                title = ((String) args_.getString("title"));
            }
        }
    }

    @Override
    protected void enableFilter() {
        // On the main thread the work runs synchronously; from any other thread it is posted with
        // zero delay, so the call returns before the work runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableFilter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyContactAlertsFragment_.super.enableFilter();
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
                    MyContactAlertsFragment_.super.clearSearchFocus();
                }

            }, 0L);
        }
    }

    @Override
    protected void subscribeDone(final ApiOperationResult result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.subscribeDone(result);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MyContactAlertsFragment_.super.subscribeDone(result);
                }

            }, 0L);
        }
    }

    @Override
    protected void subscribe(final int categoryId, final boolean isSubscribed) {
        // Queues the call on the background executor with no delay. Any Throwable, including
        // errors that the catch for Exception in subscribe does not take, is passed to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyContactAlertsFragment_.super.subscribe(categoryId, isSubscribed);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyContactAlertsFragment_.FragmentBuilder_, MyContactAlertsFragment>
    {

        @Override
        public MyContactAlertsFragment build() {
            // build always creates the subclass, so the instance gets this wiring, and the
            // arguments collected by title become the fragment's arguments.
            MyContactAlertsFragment_ fragment_ = new MyContactAlertsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyContactAlertsFragment_.FragmentBuilder_ title(String title) {
            // Returns the builder for chaining, as in builder().title(text).build().
            args.putString("title", title);
            return this;
        }

    }

}
