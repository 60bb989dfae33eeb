/*
 * Shows the details of one event: its name, its time interval, an optional location with a map
 * button, and an HTML description in a WebView, plus menu actions to share the event and to
 * subscribe to its calendar feed. The event must be passed to setEvent before the views are bound,
 * because the after-views hook fills the views only once and skips this when the event is null or
 * the fragment is paused. The map button opens a MapFragment showing the event's single location.
 * Every resume posts a bus event that fades out the main background, and destruction posts one
 * that fades it back in.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;
import com.pelnonix.schoolinfocore.web.WebService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * The layout named here is the one the subclass inflates when onCreateView from the superclass
 * returns no view.
 */
@EFragment(R.layout.fragment_event_details)
public class EventDetailsFragment extends ContentFragmentBase {

    @ViewById(R.id.eventDetailsName)
    protected TextView eventDetailsName;

    @ViewById(R.id.eventDetailsDate)
    protected TextView eventDetailsDate;

    @ViewById(R.id.eventDetailsLocationContainer)
    protected LinearLayout eventDetailsLocationContainer;

    @ViewById(R.id.eventDetailsLocation)
    protected TextView eventDetailsLocation;

    @ViewById(R.id.eventDetailsMapButton)
    protected Button eventDetailsMapButton;

    @ViewById(R.id.eventDetailsBody)
    protected WebView eventWebView;

    @ViewById(R.id.eventDetailsHeaderContainer)
    protected SiaShadowLayout eventDetailsHeaderContainer;

    @ViewById(R.id.eventDetailsBodyContainer)
    protected SiaShadowLayout eventWebViewContainer;

    @ViewById(R.id.eventDetailsRandomSponsorBanner)
    protected RandomSponsorBannerView sponsorBanner;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected FileService fileService;

    @Bean
    protected ShareDialogFactory shareDialogFactory;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected WebService webService;

    /**
     * Set only through setEvent; most handlers below return early while it is null.
     */
    private EventDataNode event;

    /**
     * Only stores the event. The views are filled from it in the after-views hook, so a later call
     * does not refresh a view that is already showing.
     */
    public void setEvent(EventDataNode event) {
        this.event = event;
    }

    @AfterViews
    protected void afterViewsEventDetailsFragment() {
        // When paused, neither the theme, the content nor the sponsor banner is set up in this
        // pass.
        if (paused) {
            return;
        }
        appThemeService.setTheme(eventDetailsHeaderContainer);
        appThemeService.setTheme(eventWebViewContainer);
        setupEventDetailsView();
        // The sponsor banner loads even when no event was set, since setupEventDetailsView returns
        // on its own without affecting this line.
        sponsorBanner.loadNextSponsor();
    }

    private void setupEventDetailsView() {
        if (event == null || paused) {
            return;
        }

        // The event name is used both as the toolbar title and as the header text.
        setToolBarTitle(event.getName());

        eventDetailsName.setText(event.getName());

        eventDetailsDate.setText(event.getIntervalStr());

        // A null or empty location hides the whole location row, including the map button.
        if (!StringUtils.isNullOrEmpty(event.getLocation())) {
            eventDetailsLocationContainer.setVisibility(View.VISIBLE);

            // The location gets an "@" prefix, so a location of "Gym" is shown as "@Gym".
            eventDetailsLocation.setText(String.format("@%s", event.getLocation()));

            // The map button needs both coordinates non-null and nonzero. For example, lat 47.5
            // with lon 0.0 hides it.
            if (event.getLocationLat() != null && event.getLocationLat() != 0.0 &&
                    event.getLocationLon() != null && event.getLocationLon() != 0.0) {
                appThemeService.setTextColor(eventDetailsMapButton);
                eventDetailsMapButton.setVisibility(View.VISIBLE);
            } else {
                eventDetailsMapButton.setVisibility(View.GONE);
            }
        } else {
            eventDetailsLocationContainer.setVisibility(View.GONE);
        }

        // This check uses isNullOrWhiteSpace rather than isNullOrEmpty, so a description made only
        // of spaces hides the body container.
        if (!StringUtils.isNullOrWhiteSpace(event.getDescriptionHtml())) {
            eventWebViewContainer.setVisibility(View.VISIBLE);
            WebViewHelper.setSiaDefaults(eventWebView);
            // The client receives the event's open-links-in-browser flag, which is how the
            // description's links are handled per event.
            eventWebView.setWebViewClient(new SiaWebViewClient(mainActivity, "", event.isOpenLinksInBrowser(), true));
            eventWebView.setWebChromeClient(new WebChromeClient());
            // Loads the description through WebViewHelper's wrapper only after the defaults and
            // clients are set, so these settings apply to this load.
            WebViewHelper.loadSiaContentWithWrapper(mainActivity, eventWebView, event.getDescriptionHtml());
        } else {
            eventWebViewContainer.setVisibility(View.GONE);
        }

    }

    @Click(R.id.eventDetailsMapButton)
    protected void mapButtonClick() {
        // Copies the event's location name and coordinates into a standalone LocationDataNode for
        // the map.
        LocationDataNode locationDataNode = new LocationDataNode();
        locationDataNode.setName(event.getLocation());
        locationDataNode.setLatitude(event.getLocationLat());
        locationDataNode.setLongitude(event.getLocationLon());

        MapFragment mapFragment = MapFragment_.builder().build();
        // SINGLE_LOCATION mode together with setPrimaryLocation shows just this event's place.
        mapFragment.setMapMode(MapFragment.MapMode.SINGLE_LOCATION);
        mapFragment.setPrimaryLocation(locationDataNode);
        mainActivity.openFragment(mapFragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first, so each return to this screen fades the main
        // background out again.
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fade-in is posted from onDestroy rather than onPause, so the faded background stays
        // while this fragment lives in the back stack.
        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Without an event no menu is inflated, and the superclass method is not called either.
        if (event == null) {
            return;
        }

        // The subscribe variant of the menu is used only when the event has an iCal URL. An empty
        // URL gives the plain menu.
        if (StringUtils.isNullOrEmpty(event.getICalUrl())) {
            inflater.inflate(R.menu.event_details, menu);
        } else {
            inflater.inflate(R.menu.event_details_subscribe, menu);
        }
        // Menu icons are themed after inflation, because they must exist before they can be
        // styled.
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @OptionsItem(R.id.actionShareEvent)
    protected void actionShareEventSelected() {
        if (event == null) {
            return;
        }
        shareDialogFactory.showShareDialogFor(event);
    }

    @OptionsItem(R.id.actionSubscribeEvent)
    protected void subscribeEvent() {
        // Guards against the menu item being selected with no event or no iCal URL.
        if (event == null || StringUtils.isNullOrEmpty(event.getICalUrl())) {
            return;
        }
        // The iCal URL is downloaded and opened through FileService, with false as the second
        // argument.
        fileService.downloadAndOpenGeneralFile(event.getICalUrl(), false);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

}
