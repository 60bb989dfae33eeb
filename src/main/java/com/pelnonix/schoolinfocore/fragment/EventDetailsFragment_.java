/*
 * Subclass of EventDetailsFragment that fills in its services, title argument and view fields, and
 * links its clicks and menu items to the annotated methods. During onCreate this object registers
 * with a notifier that is installed only for that call, then reads the title and fetches the
 * service instances. When the view is created, onViewChanged binds each view by id, attaches the
 * map button listener and then runs the after-views hooks. onOptionsItemSelected sends the share
 * and subscribe menu items to their handlers. onDestroyView clears the view fields again.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventDetailsFragment_
        extends EventDetailsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key used both by the builder's title setter and by injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Root view, non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static EventDetailsFragment_.FragmentBuilder_ builder() {
        return new EventDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Installing this fragment's notifier before init_ is what lets the registration there
        // attach this fragment to it. The previous notifier is restored once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no current view, so a lookup outside the view lifetime finds
        // nothing.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The event details layout is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every bound view after the superclass teardown, so later code sees null instead
        // of stale views.
        super.onDestroyView();
        contentView_ = null;
        eventDetailsName = null;
        eventDetailsDate = null;
        eventDetailsLocationContainer = null;
        eventDetailsLocation = null;
        eventDetailsMapButton = null;
        eventWebView = null;
        eventDetailsHeaderContainer = null;
        eventWebViewContainer = null;
        sponsorBanner = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Services are assigned only here. Unlike the documents fragment, no after-inject hook
        // follows them.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        shareDialogFactory = ShareDialogFactory_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
        webService = WebService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the layout.
        eventDetailsName = ((TextView) hasViews.internalFindViewById(R.id.eventDetailsName));
        eventDetailsDate = ((TextView) hasViews.internalFindViewById(R.id.eventDetailsDate));
        eventDetailsLocationContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.eventDetailsLocationContainer));
        eventDetailsLocation = ((TextView) hasViews.internalFindViewById(R.id.eventDetailsLocation));
        eventDetailsMapButton = ((Button) hasViews.internalFindViewById(R.id.eventDetailsMapButton));
        eventWebView = ((WebView) hasViews.internalFindViewById(R.id.eventDetailsBody));
        eventDetailsHeaderContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventDetailsHeaderContainer));
        eventWebViewContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventDetailsBodyContainer));
        sponsorBanner = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.eventDetailsRandomSponsorBanner));
        // The click listener is attached only when the button exists in the layout, and it
        // forwards to mapButtonClick.
        if (eventDetailsMapButton != null) {
            eventDetailsMapButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EventDetailsFragment_.this.mapButtonClick();
                }

            });
        }
        // Runs the base class hook first, then the event hook that themes the containers and fills
        // in the event.
        afterViewsContentFragmentBase();
        afterViewsEventDetailsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // The title is read only when the bundle contains the key, otherwise it is left
            // unchanged.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both known items call their handler and return true to consume the event. Any other id
        // is passed to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.actionShareEvent) {
            actionShareEventSelected();
            return true;
        }
        if (itemId == R.id.actionSubscribeEvent) {
            subscribeEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the fragment with its argument bundle. Because build returns the subclass, the
     * annotated handlers are linked.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<EventDetailsFragment_.FragmentBuilder_, EventDetailsFragment> {


        @Override
        public EventDetailsFragment build() {
            EventDetailsFragment_ fragment_ = new EventDetailsFragment_();
            // The fragment gets the builder's args bundle, which injectFragmentArguments_ later
            // reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public EventDetailsFragment_.FragmentBuilder_ title(String title) {
            // Stores the title under TITLE_ARG and returns the builder for chaining.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
