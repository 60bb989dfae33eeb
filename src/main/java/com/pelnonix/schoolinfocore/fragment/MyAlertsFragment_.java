/*
 * Adds dependency lookup, view binding, argument reading and thread dispatch on top of
 * MyAlertsFragment. During onCreate it fetches the service singletons and the optional title
 * argument, then runs the after-inject hook. Once the view exists, it binds the widget fields and
 * runs the after-views hooks. Calls to checkIfSubscribed and subscribe run the base logic on a
 * background executor. setCategoryInfoText and checkIfSubscribedDone always reach the base logic
 * on the main thread, so work done in the background can hand its results back through them.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter_;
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

public final class MyAlertsFragment_
  extends MyAlertsFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    public final static String TITLE_ARG = "title";
    /**
     * Collects the listeners registered while init_ runs; notifyViewChanged later calls
     * onViewChanged on each of them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed as the current one so that the registration inside init_
        // lands on it; the previous notifier is put back afterwards so other components are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so beans and the title are already set when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view binding only produces
        // widgets while a view is attached.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes priority; fragment_my_alerts is inflated only
        // when the base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_alerts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so every bound widget is cleared to drop references
        // to the old hierarchy; onViewChanged binds them again for the next view.
        contentView_ = null;
        myAlertsContainer = null;
        myAlertsEnableContainer = null;
        myAlertsCategoriesContainer = null;
        myAlertsCategories = null;
        mainSwitch = null;
        myAlertsEnableLabel = null;
        categoryInfoText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        categorySubscriptionAdapter = NewsfeedCategorySubscriptionAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        // The after-inject hook runs last, so every bean field is already set when it runs.
        afterInjectMyAlertsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged for this fragment only after the base class's onViewCreated has
        // finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAlertsFragment_.FragmentBuilder_ builder() {
        return new MyAlertsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myAlertsContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.myAlertsContainer));
        myAlertsEnableContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myAlertsEnableContainer));
        myAlertsCategoriesContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myAlertsCategoriesContainer));
        myAlertsCategories = ((ListView) hasViews.internalFindViewById(R.id.myAlertsCategories));
        mainSwitch = ((Switch) hasViews.internalFindViewById(R.id.myAlertsEnable));
        myAlertsEnableLabel = ((TextView) hasViews.internalFindViewById(R.id.myAlertsEnableLabel));
        categoryInfoText = ((TextView) hasViews.internalFindViewById(R.id.myAlertsCategoryInfoText));
        // The widgets must be bound before either hook runs; the base-class hook runs before the
        // subclass hook.
        afterViewsContentFragmentBase();
        afterViewsMyAlertsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // The title is overwritten only when the key is present, so a missing argument
                // leaves the field as it was.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setCategoryInfoText(final boolean webOnly) {
        // On the main thread the base method runs at once; from any other thread it is posted to
        // the UI thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MyAlertsFragment_.super.setCategoryInfoText(webOnly);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsFragment_.super.setCategoryInfoText(webOnly);
            }

        }, 0L);
    }

    @Override
    protected void checkIfSubscribedDone(final boolean flag) {
        // Uses the same main-thread check, so results produced on checkIfSubscribed's worker
        // thread reach the UI safely.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MyAlertsFragment_.super.checkIfSubscribedDone(flag);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsFragment_.super.checkIfSubscribedDone(flag);
            }

        }, 0L);
    }

    @Override
    protected void checkIfSubscribed() {
        // Returns to the caller at once, and the base logic runs on a pooled thread. A Throwable
        // is passed to the default uncaught handler rather than vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyAlertsFragment_.super.checkIfSubscribed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void subscribe(final boolean subscribe, final Integer categoryId) {
        // Runs the subscription change off the caller's thread; the caller gets no result back, so
        // any outcome has to be reported from inside the base method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MyAlertsFragment_.super.subscribe(subscribe, categoryId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
      extends FragmentBuilder<MyAlertsFragment_.FragmentBuilder_, MyAlertsFragment>
    {


        @Override
        public MyAlertsFragment build() {
            // Creates the subclass so that injection and binding take place, even though the
            // return type is the base class; the arguments bundle collected by title() becomes the
            // fragment's arguments.
            MyAlertsFragment_ fragment_ = new MyAlertsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAlertsFragment_.FragmentBuilder_ title(String title) {
            args.putString(MyAlertsFragment_.TITLE_ARG, title);
            return this;
        }

    }

}
