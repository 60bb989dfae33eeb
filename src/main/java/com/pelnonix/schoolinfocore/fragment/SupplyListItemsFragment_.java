/*
 * Supply list items fragment: it provides that screen's dependencies, binds its views and routes
 * calls to the correct thread. onCreate swaps in this fragment's notifier while init_ reads the
 * title argument, fetches the collaborators and runs the after-inject hook, which starts loading
 * the adapter. onViewCreated fires the notifier, so onViewChanged binds the list and button views,
 * wires the buy click and runs the after-views hooks. loadAffiliates runs on BackgroundExecutor,
 * while resetBuyButton and showBuyButton always reach the main thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SupplyListItemAdapter_;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews and OnViewChangedListener so the view notifier can find views here and call
 * back once they exist.
 */
public final class SupplyListItemsFragment_
    extends SupplyListItemsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Read in injectFragmentArguments_; the builder's title method writes the same literal key.
     */
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during init_ and the base onCreate; the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The adapter and the other fields must be assigned before the after-inject hook, which
        // calls beginLoad on the adapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The supply list layout is inflated only when the base class returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_supply_lists, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing buyButton here is why the base animation listener and showBuyButton check it
        // for null before use.
        super.onDestroyView();
        contentView_ = null;
        supplyListView = null;
        buyButton = null;
        buyButtonText = null;
        buyButtonImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        // Assigned before afterInjectSupplyListItemsFragment, which uses it immediately.
        supplyListItemAdapter = SupplyListItemAdapter_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        afterInjectSupplyListItemsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the base onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SupplyListItemsFragment_.FragmentBuilder_ builder() {
        return new SupplyListItemsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through contentView_; ids missing from the layout leave the fields null.
        supplyListView = ((SiaListView) hasViews.internalFindViewById(R.id.supplyListView));
        buyButton = ((LinearLayout) hasViews.internalFindViewById(R.id.buyButton));
        buyButtonText = ((TextView) hasViews.internalFindViewById(R.id.buyButtonText));
        buyButtonImage = ((ImageView) hasViews.internalFindViewById(R.id.buyButtonImage));
        // Only buyButton gets a listener, which calls the base's onBuyButtonClick.
        if (buyButton!= null) {
            buyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBuyButtonClick();
                }

            }
            );
        }
        // Base-class after-views setup runs before the supply list one, which depends on the views
        // bound above.
        afterViewsContentFragmentBase();
        afterViewsSupplyListItemsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // With no arguments, or no title key, title is left as it was.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void resetBuyButton() {
        // Called from the click animation's callback; on the main thread it runs at once,
        // otherwise it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetBuyButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super reaches the base implementation; a plain call would hit
                    // this override and post again.
                    SupplyListItemsFragment_.super.resetBuyButton();
                }

            }, 0L);
        }
    }

    @Override
    protected void showBuyButton() {
        // From loadAffiliates this runs on a worker thread and takes the posting branch; from
        // onResume it runs directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBuyButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SupplyListItemsFragment_.super.showBuyButton();
                }

            }, 0L);
        }
    }

    @Override
    protected void loadAffiliates() {
        // Called from loadingFinished; the request runs on an executor thread so the UI is not
        // blocked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SupplyListItemsFragment_.super.loadAffiliates();
                } catch (Throwable e) {
                    // Throwables from the background work are handed with the worker thread to the
                    // default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Stores arguments in the inherited args bundle; build sets them on the new fragment before
     * returning it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SupplyListItemsFragment_.FragmentBuilder_, SupplyListItemsFragment>
    {


        @Override
        public SupplyListItemsFragment build() {
            SupplyListItemsFragment_ fragment_ = new SupplyListItemsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SupplyListItemsFragment_.FragmentBuilder_ title(String title) {
            // Same key as TITLE_ARG, so injectFragmentArguments_ picks it up during onCreate.
            args.putString("title", title);
            return this;
        }

    }

}
