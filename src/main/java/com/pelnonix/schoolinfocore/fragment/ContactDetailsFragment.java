/*
 * Shows one contact's detail screen: a header with name, title, organization, photo and action
 * buttons, an optional bio web view, an optional map tab and an optional alerts tab listing
 * category subscriptions. Once views are bound, afterViewsContactDetailsFragment resolves the
 * contact, either set directly or found by id in the content manager's tree, and then builds the
 * tab host, the header and the bio. It then wires the subscription adapter and starts the
 * asynchronous my-alerts request, whose callback may add the alerts tab. Subscription toggles from
 * the adapter go through a background API call and return on the UI thread as a bus event. The
 * save action writes the contact into the device address book after a permission check and an
 * optional image download, and the fragment forwards its lifecycle calls to the hosted MapView.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TabUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AnimatedTabHostListener;
import com.pelnonix.schoolinfocore.view.MapInfoWindow;
import com.pelnonix.schoolinfocore.view.MapInfoWindow_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

@EFragment(R.layout.fragment_contact_details)
public class ContactDetailsFragment extends ContentFragmentBase implements NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener, GoogleMap.OnMapLoadedCallback {

    // services
    @Bean protected ApiClient apiClient;
    @Bean protected FirebaseTokenService firebaseTokenService;
    @Bean protected ContentManager contentManager;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected AppThemeService appThemeService;
    @Bean protected Toaster toaster;
    /**
     * Receives the contact's node id and this fragment as listener in
     * afterViewsContactDetailsFragment, and the alerts data later in loadMyAlertsFinished.
     */
    @Bean protected ContactNewsfeedCategorySubscriptionAdapter contactCategorySubscriptionAdapter;
    @Bean protected OrganizationManager organizationManager;

    // contact
    private int contactId;
    /**
     * Set by setContact, or resolved from contactId when views are ready; if neither yields a
     * node, it stays null and view setup stops early.
     */
    private ContactDataNode contact;

    // view properties
    @ViewById(R.id.contactDetailsImage) protected ImageView contactDetailsImage;
    @ViewById(R.id.contactDetailsName) protected TextView contactDetailsName;
    @ViewById(R.id.contactDetailsTitle) protected TextView contactDetailsTitle;
    @ViewById(R.id.contactDetailsExtension) protected TextView contactDetailsExtension;
    @ViewById(R.id.contactDetailsOrganizationName) protected TextView contactDetailsOrganizationName;
    @ViewById(R.id.contactDetailsButtonPhone) protected ImageButton contactDetailsButtonPhone;
    @ViewById(R.id.contactDetailsButtonEmail) protected ImageButton contactDetailsButtonEmail;
    @ViewById(R.id.contactDetailsButtonWeb) protected ImageButton contactDetailsButtonWeb;
    @ViewById(R.id.contactDetailsButtonFacebook) protected ImageButton contactDetailsButtonFacebook;
    @ViewById(R.id.contactDetailsButtonTwitter) protected ImageButton contactDetailsButtonTwitter;
    @ViewById(R.id.bioWebView) protected WebView bioWebView;
    @ViewById(R.id.bioWebViewWrapper) protected SiaShadowLayout bioWrapper;
    @ViewById(R.id.contactDetailsMapTab) protected LinearLayout contactDetailsMapTab;
    @ViewById(R.id.contactDetailsCategoriesListContainer) protected SiaShadowLayout contactDetailsCategoriesListContainer;
    @ViewById(R.id.contactDetailsCategoriesList) protected ListView contactDetailsCategoriesList;
    @ViewById(R.id.contactDetailsContainer) protected LinearLayout contactDetailsContainer;
    @ViewById(R.id.contactDetailsHeaderContainer) protected SiaShadowLayout contactDetailsHeaderContainer;

    // map
    private GoogleMap googleMap;
    /**
     * Kept from onCreate because the map view is only created later, in setupMapView, and needs
     * this bundle for its own onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Created in code only when hasMap is true; while it is null, every lifecycle override below
     * skips forwarding to it.
     */
    private MapView contactDetailsMapView;
    /**
     * Computed in setupTabHost; it decides both whether the map tab exists and which method adds
     * the main tab.
     */
    private boolean hasMap;

    // tab host
    private TabWidget tabs;
    /**
     * Found and set up in setupTabHost; loadMyAlertsFinished adds a tab to it later, so
     * setupTabHost must run before the alerts request is started.
     */
    private TabHost tabHost;

    // permission
    private final static int CONTACT_READ_PERMISSION_REQUEST_CODE = 1;

    // my alerts
    private MyAlerts myAlerts;

    /**
     * Supplying the node directly skips the id lookup in afterViewsContactDetailsFragment.
     */
    public void setContact(ContactDataNode contact) {
        this.contact = contact;
    }

    /**
     * Used only when no contact was set; it is matched against the node ids of leaf entries in the
     * contact tree.
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    //region Event Registration
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for setupMapView, which runs after the views exist, long after this call.
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Delivered only while this fragment is registered on the bus, between onResume and onPause.
     * Instead of refreshing views in place, it opens a new fragment with the same title whenever
     * the stored node has changed.
     */
    @Subscribe
    public void onContactsChangedEvent(ContactsChangedEvent event) {
        if (contact == null) {
            return;
        }

        // Finds this contact's node by id in the new item list.
        ContactDataNode latestContact = DataNodeUtils.getDataNodeById(event.getItems(), contact.getNodeId());

        // The event's list is searched by node id; if the node is missing (null) or equal to the
        // current one, nothing happens, so only a changed version of this contact triggers the
        // reopen.
        if (latestContact != null && !contact.equals(latestContact)) {
            ContactDetailsFragment detailsFragment = ContactDetailsFragment_.builder()
                    .title(title)
                    .build();
            detailsFragment.setContact(latestContact);
            Bus.post(new OpenFragmentEvent(detailsFragment));
        }
    }
    //endregion

    private void loadMyAlerts() {
        // Asynchronous; a failed request is ignored, which leaves the categories container as
        // afterViewsContactDetailsFragment set it and adds no alerts tab.
        apiClient.instance().getMyAlerts(organizationManager.getCurrentOrgId()).enqueue(new SimpleCallback<MyAlerts>() {
            @Override
            public void success(Response<MyAlerts> response) {
                // Retrofit can return a null body, and that value is passed to the adapter
                // unchanged.
                myAlerts = response.body();
                loadMyAlertsFinished();
            }

            @Override
            public void error(Response<?> response, String message, Throwable e) {
            }
        });
    }

    /**
     * Finishes the alerts request: hands the result to the adapter, then adds and shows the alerts
     * tab or hides the categories container.
     */
    private void loadMyAlertsFinished() {
        // never touch the UI after the fragment has been paused
        if (paused) {
            return;
        }

        // update view
        contactCategorySubscriptionAdapter.setMyAlerts(myAlerts);

        // Both conditions must hold. For example, an adapter with 3 rows and a non-empty token
        // adds the tab, while 0 rows or a missing token hides the container.
        if (contactCategorySubscriptionAdapter.getCount() > 0 && !StringUtils.isNullOrEmpty(firebaseTokenService.getToken())) {
            contactDetailsCategoriesListContainer.setVisibility(View.VISIBLE);

            // add the alerts tab
            // without a map the main tab hasn't been added yet
            if (!hasMap) {
                // Without a map no tab exists yet, so the main tab is added first to keep it at
                // index 0; the resulting order is main, alerts, or with a map main, map, alerts.
                addMainTab();
            }

            TabHost.TabSpec alertsTabSpec = tabHost.newTabSpec("AlertsTab");
            alertsTabSpec.setContent(R.id.contactDetailsAlertsTab);
            Drawable mailIcon = ContextCompat.getDrawable(mainActivity, R.drawable.bb_alert);
            ImageUtils.setColorFilter(mailIcon, organizationManager.getAppTheme().getBottomBarTintColor());
            alertsTabSpec.setIndicator("", mailIcon);
            // Colors are reapplied after adding, so the new indicator follows the theme's selected
            // and unselected styling.
            tabHost.addTab(alertsTabSpec);

            // set the tab colors
            TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());

            // and finally make the widget visible!
            tabs.setVisibility(View.VISIBLE);
        } else {
            contactDetailsCategoriesListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once the injected views exist. Order matters: the contact must be resolved before any
     * setup step reads it, and the tab host must exist before the alerts callback can add to it.
     */
    @AfterViews
    protected void afterViewsContactDetailsFragment() {
        if (paused) {
            return;
        }

        // look the contact up by id when none was set
        if (contact == null) {
            // Root list of the contact tree; setContactById walks it recursively for a leaf with
            // the stored id.
            List<ContactDataNode> rootContacts = this.contentManager.getContacts(false);
            setContactById(rootContacts);
        }

        // Nothing is set up when no contact is found, so the layout stays as inflated and no
        // requests are made.
        if (contact == null) {
            return;
        }

        setupTabHost();
        setupContactView();
        setupBioWebView();

        // connect to adapter, to respond to changes
        contactCategorySubscriptionAdapter.setContactId(contact.getNodeId());
        // Connects the adapter to this fragment, so toggling a category in the list reaches
        // subscriptionChanged and from there the server.
        contactCategorySubscriptionAdapter.setSubscriptionChangedListener(this);
        contactDetailsCategoriesList.setAdapter(contactCategorySubscriptionAdapter);

        // Started after the tab host exists, because its callback may add the alerts tab.
        loadMyAlerts();

        // only show the alerts title when alerts are enabled
        if (StringUtils.isNullOrEmpty(firebaseTokenService.getToken())) {
            // With no push token the categories container is hidden at once; loadMyAlertsFinished
            // checks the same token and hides it again.
            contactDetailsCategoriesListContainer.setVisibility(View.GONE);
        } else {
            appThemeService.setTheme(contactDetailsCategoriesListContainer);
        }

        appThemeService.setTheme(contactDetailsHeaderContainer);

        // SRC_IN replaces each button icon's color with the theme's button color while keeping the
        // icon's shape (alpha).
        int buttonColor = organizationManager.getAppTheme().getButtonColor();
        contactDetailsButtonPhone.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonEmail.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonWeb.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonFacebook.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonTwitter.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Depth-first search: leaves are compared by node id, groups are searched through their
     * children, and a null list ends that branch. If nothing matches, contact stays null.
     */
    private void setContactById(List<ContactDataNode> contacts) {
        if (contacts ==  null) {
            return;
        }

        for (ContactDataNode node : contacts) {
            if (node.isLeaf()) {
                // Only leaves can match, so a group whose id equals contactId is descended into,
                // never selected.
                if (node.getNodeId() == contactId) {
                    contact = node;
                    return;
                }
            } else {
                setContactById(node.getChildren());
            }
        }

    }

    /**
     * Builds the tab host and, when the contact has coordinates, its main and map tabs. A listener
     * is always installed that animates tab switches and reapplies the theme's tab colors on every
     * change.
     */
    private void setupTabHost() {
        // never touch the UI after the fragment has been paused
        if (paused) {
            return;
        }

        tabHost = contactDetailsContainer.findViewById(android.R.id.tabhost);
        // A TabHost obtained by findViewById must have setup() called before tabs are added.
        tabHost.setup();

        tabs = tabHost.findViewById(android.R.id.tabs);
        appThemeService.setBottomBarBackground(tabs);

        // only add the map tab when we have a valid latitude and/or longitude
        hasMap = contact.getLatitude() != 0 || contact.getLongitude() != 0;
        // A zero value counts as no coordinate. For example, (0, 12.5) or (48.2, 0) give a map,
        // while (0, 0) gives none.
        if (hasMap) {
            // map is ON
            // always start with the main tab
            addMainTab();

            // Its content is the layout's map container, which setupMapView fills with a map view
            // just below.
            TabHost.TabSpec hourTabSpec = tabHost.newTabSpec("MapTab");
            hourTabSpec.setContent(R.id.contactDetailsMapTab);
            Drawable mailIcon = ContextCompat.getDrawable(mainActivity, R.drawable.bb_globe);
            ImageUtils.setColorFilter(mailIcon, organizationManager.getAppTheme().getBottomBarTintColor());
            hourTabSpec.setIndicator("", mailIcon);
            tabHost.addTab(hourTabSpec);

            // Runs after the map tab is added so the map view goes into that tab's container.
            setupMapView();

            // set the colors initially
            TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());

            // and finally make the widget visible!
            tabs.setVisibility(View.VISIBLE);
        }

        // On tab change support animations
        tabHost.setOnTabChangedListener(new AnimatedTabHostListener(tabHost, newTabIndex -> TabUtils.setTabColors(tabHost, organizationManager.getAppTheme())));
    }

    /**
     * Called from setupTabHost when there is a map and from loadMyAlertsFinished when there is
     * not, so in both layouts the main tab comes first.
     */
    private void addMainTab() {
        TabHost.TabSpec allEmployeesTabSpecs = tabHost.newTabSpec("MainTab");
        allEmployeesTabSpecs.setContent(R.id.contactDetailsMainTab);
        Drawable mailIcon = ContextCompat.getDrawable(mainActivity, R.drawable.bb_list);
        ImageUtils.setColorFilter(mailIcon, organizationManager.getAppTheme().getBottomBarTintColor());
        allEmployeesTabSpecs.setIndicator("", mailIcon);
        tabHost.addTab(allEmployeesTabSpecs);

        // set the colors initially
        TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());
    }

    /**
     * Creates the map view, adds it full-size to the map tab, forwards the stored saved state, and
     * requests the map asynchronously.
     */
    private void setupMapView() {
        if (!hasMap) {
            return;
        }

        contactDetailsMapView = new MapView(this.mainActivity);
        contactDetailsMapTab.addView(contactDetailsMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // A MapView only works if it receives the host's lifecycle calls; these two start it here,
        // and the overrides below forward the later ones.
        contactDetailsMapView.onCreate(this.savedInstanceState);
        contactDetailsMapView.onResume();

        // Initializes the Maps classes (such as CameraUpdateFactory, used in onMapLoaded) before
        // they are used.
        MapsInitializer.initialize(this.mainActivity);

        // execute asynchronously
        contactDetailsMapView.getExtendedMapAsync(googleMap -> {
            // The map arrives asynchronously; onMapLoaded is registered only when it is non-null,
            // so onMapLoaded can rely on googleMap being set.
            ContactDetailsFragment.this.googleMap = googleMap;

            if (ContactDetailsFragment.this.googleMap != null) {
                ContactDetailsFragment.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                ContactDetailsFragment.this.googleMap.setOnMapLoadedCallback(ContactDetailsFragment.this);
            }
        });
    }

    /**
     * Shows the contact's bio HTML in the themed web view, or hides the wrapper when the bio is
     * blank.
     */
    private void setupBioWebView() {
        // Every target="_blank" attribute is removed before the blank check and before display.
        String html = contact.getBioHtml().replace("target=\"_blank\"", "");

        if (StringUtils.isNullOrWhiteSpace(html)) {
            bioWrapper.setVisibility(View.GONE);
        } else {
            appThemeService.setTheme(bioWrapper);
            WebViewHelper.setSiaDefaults(bioWebView);
            bioWebView.setWebViewClient(new SiaWebViewClient(mainActivity, "", false, true));
            // The theme's text color is passed as a hex string so the wrapped HTML uses the app's
            // text color.
            final String textColor = Utils.convertColorToHexString(appThemeService.getCurrentAppTheme().getTextColor());
            WebViewHelper.loadSiaContentWithWrapper(mainActivity, bioWebView, html, null, textColor);
        }
    }

    /**
     * Fills the header. When the name is blank the organization name takes its place as both
     * header and toolbar title, and the subtitle is hidden.
     */
    private void setupContactView() {
        // For example, a blank name with an organization name of "Front Office" shows "Front
        // Office" as the title and hides the subtitle line; with both blank, the else branch shows
        // the blank name.
        if (StringUtils.isNullOrWhiteSpace(contact.getName()) && !StringUtils.isNullOrWhiteSpace(contact.getOrganizationName())) {
            contactDetailsName.setText(contact.getOrganizationName());
            setToolBarTitle(contact.getOrganizationName());
            // hide subtitle
            contactDetailsOrganizationName.setVisibility(View.GONE);
        } else {
            setToolBarTitle(contact.getName());
            contactDetailsName.setText(contact.getName());
        }

        contactDetailsTitle.setText(contact.getTitle());

        // The subtitle is also hidden when there is no organization name; the first branch may
        // already have hidden it.
        if (StringUtils.isNullOrWhiteSpace(contact.getOrganizationName())) {
            contactDetailsOrganizationName.setVisibility(View.GONE);
        } else {
            contactDetailsOrganizationName.setText(contact.getOrganizationName());
        }

        // The stored image value is turned into a file resource URL before loading.
        SiaGlide.load(this.mainActivity, this.contactDetailsImage, UrlUtils.getFileResourceUrl(contact.getImage()));

        contactDetailsExtension.setText(contact.getPhoneExtension());

        // Each link only decides whether its button is visible; the click handlers read the
        // contact's value again when pressed.
        String linkPhone = contact.getPhoneNumber();
        String linkWeb = contact.getWebpage();
        String linkEmail = contact.getEmailAddress();
        String linkFacebook = contact.getFacebook();
        String linkTwitter = contact.getTwitter();

        // phone
        if (!StringUtils.isNullOrEmpty(linkPhone) && Utils.canMakePhoneCall(mainActivity)) {
            // Phone also requires the device to be able to place calls, so a number on a device
            // without that ability keeps the button hidden.
            contactDetailsButtonPhone.setVisibility(View.VISIBLE);
        } else {
            contactDetailsButtonPhone.setVisibility(View.GONE);
        }

        // email
        if (StringUtils.isNullOrEmpty(linkEmail)) {
            contactDetailsButtonEmail.setVisibility(View.GONE);
        } else {
            contactDetailsButtonEmail.setVisibility(View.VISIBLE);
        }

        // web
        if (StringUtils.isNullOrEmpty(linkWeb)) {
            contactDetailsButtonWeb.setVisibility(View.GONE);
        } else {
            contactDetailsButtonWeb.setVisibility(View.VISIBLE);
        }

        // facebook
        if (StringUtils.isNullOrEmpty(linkFacebook)) {
            contactDetailsButtonFacebook.setVisibility(View.GONE);
        } else {
            contactDetailsButtonFacebook.setVisibility(View.VISIBLE);
        }

        // twitter
        if (StringUtils.isNullOrEmpty(linkTwitter)) {
            contactDetailsButtonTwitter.setVisibility(View.GONE);
        } else {
            contactDetailsButtonTwitter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each click handler can only be reached while its button is visible, which the checks in
     * setupContactView tie to a non-empty value.
     */
    @Click(R.id.contactDetailsButtonPhone)
    protected void contactDetailsButtonPhoneClick() {
        Utils.callNumber(mainActivity, contact.getPhoneNumber());
    }

    @Click(R.id.contactDetailsButtonEmail)
    protected void contactDetailsButtonEmailClick() {
        Utils.sendMail(mainActivity, contact.getEmailAddress());
    }

    @Click(R.id.contactDetailsButtonWeb)
    protected void contactDetailsButtonWebClick() {
        // Web, Facebook and Twitter links open inside the app's WebFragment, titled with the
        // matching localized string.
        WebFragment.openUrl(mainActivity, getString(R.string.Website), contact.getWebpage(), true);
    }

    @Click(R.id.contactDetailsButtonFacebook)
    protected void setContactDetailsButtonFacebookClick() {
        WebFragment.openUrl(mainActivity, getString(R.string.Facebook), contact.getFacebook(), true);
    }

    @Click(R.id.contactDetailsButtonTwitter)
    protected void setContactDetailsButtonTwitterClick() {
        WebFragment.openUrl(mainActivity, getString(R.string.Twitter), contact.getTwitter(), true);
    }

    // region Lifecycle
    @Override
    protected boolean hasOptionsMenuInternal() {
        // Tells the base class this fragment contributes the contact_details menu.
        return true;
    }

    /**
     * When both contact permissions are granted and a device contact with the same display name
     * exists, the save item's title becomes "Saved". createContact invalidates the options menu
     * after saving, so this method runs again and picks up the new contact.
     */
    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details, menu);

        // Permissions are checked before the lookup, so the contacts provider is never queried
        // without access; the lookup runs on the UI thread each time the menu is built.
        if (contact != null && ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
            && isContactExists(mainActivity, contact.getName())) {
            menu.findItem(R.id.actionSaveContact).setTitle("Saved");

        }

        appThemeService.setToolbarMenuIcons(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Registering here scopes contact-change events to the visible period, and the background
     * fade-out here is paired with the fade-in posted in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
        Bus.post(new FadeOutMainBackgroundOpacityEvent());

        // The map view exists only when setupMapView ran with a map, so the null check covers
        // contacts without coordinates.
        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause matches the registration in onResume, so each register has one
        // unregister.
        Bus.unregister(this);

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onDestroy();
        }

        // Restores the main background opacity that onResume lowered.
        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Lets the map view store its own state in the same bundle that onCreate later hands back
        // through savedInstanceState.
        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onLowMemory();
        }
    }
    //endregion

    @OptionsItem(R.id.actionSaveContact)
    protected void actionSaveContactSelected() {
        // With both contact permissions the save starts at once; otherwise both are requested, and
        // onRequestPermissionsResult continues the save.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startCreateContact(mainActivity, contact);
        } else {
            // The request code ties the answer to this action in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, CONTACT_READ_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result, which belongs to READ_CONTACTS in the requested order, is
        // checked. If that permission is denied, nothing happens.
        if (requestCode == CONTACT_READ_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCreateContact(mainActivity, contact);
            }
        }
    }

    //region Subscriptions
    @Override
    public void subscriptionChanged(int categoryId, boolean isSubscribed) {
        // Called by the adapter when a category is toggled; the work moves to the background
        // method below.
        subscribe(categoryId, isSubscribed);
    }

    /**
     * Runs on a background thread, so the Retrofit call can use the blocking execute(). The
     * progress indicator is shown before the call and hidden in finally, even when the call
     * throws.
     */
    @Background
    protected void subscribe(int categoryId, boolean isSubscribed) {
        Subscription subscription = new Subscription();
        subscription.setCategoryId(categoryId);
        // The push token serves as the device id, so the server can tie the subscription to this
        // device's notifications.
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(isSubscribed);

        // Stays null when the call throws, returns a non-success status, or has no body;
        // subscribeDone then shows nothing.
        ApiOperationResult result = null;

        try {
            ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

            Response<ApiOperationResult> response = apiClient.instance().subscribe(organizationManager.getCurrentOrgId(), subscription).execute();

            if (response.isSuccessful()) {
                result = response.body();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }

        subscribeDone(result, categoryId, isSubscribed);
    }

    /**
     * REUSE runs this at once when already on the UI thread, and otherwise posts it to the UI
     * thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void subscribeDone(ApiOperationResult result, int categoryId, boolean subscribed) {
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

        // A null result returns silently, without a toast.
        if (result == null) {
            return;
        }

        // A server-reported failure shows a retry toast. Success posts an event with the category
        // id and its new subscribed state.
        if (!result.isSuccess()) {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
        else {
            Bus.post(new ContactSubscriptionChangedEvent(categoryId, subscribed));
        }
    }
    //endregion

    //region Map Events
    @Override
    public void onMapLoaded() {
        // Places a marker on the contact's coordinates, installs a custom info window, centers the
        // camera and opens the info window. Reached only after setupMapView registered it on a
        // non-null map.
        if (!hasMap) {
            return;
        }

        // The marker carries the contact as data and its node id as the snippet text; for example,
        // node 42 gives the snippet "42".
        MarkerOptions  markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(contact.getLatitude(), contact.getLongitude()));
        markerOptions.title(contact.getName());
        markerOptions.data(contact);
        markerOptions.snippet(String.valueOf(contact.getNodeId()));

        // add marker
        Marker marker =  googleMap.addMarker(markerOptions);

        // set render mode
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            // Returning null from getInfoWindow keeps the default info window frame and makes the
            // map ask getInfoContents for the inner view.
            @Override
            public View getInfoWindow(Marker infoMarker)
            {
                return null;
            }

            @Override
            public View getInfoContents(Marker infoMarker)
            {
                // A new view is built and bound to the contact and marker each time the map asks
                // for contents.
                MapInfoWindow mapInfoWindow = MapInfoWindow_.build(mainActivity);
                mapInfoWindow.bind(contact, infoMarker);
                return mapInfoWindow;
            }
        });

        // focus the object
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(contact.getLatitude(), contact.getLongitude())).zoom(14).build();
        // Zoom 14, centered on the contact; moveCamera jumps there without animation before the
        // info window opens.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.moveCamera(cameraUpdate);

        // show info window
        marker.showInfoWindow();
    }
    //endregion

    //region Contact Functions
    private void startCreateContact(final Context context, final ContactDataNode contact) {
        // Downloads the contact's image as a bitmap when there is one, then calls createContact
        // with the bitmap, or with null when there is no image or the load fails.
        String imageData = contact.getImage();

        // A null image value becomes an empty URL, which skips the download and saves the contact
        // without a photo.
        String imageUrl = (imageData == null ? "" : UrlUtils.getFileResourceUrl(imageData));

        if (StringUtils.isNullOrEmpty(imageUrl)) {
            createContact(context, contact, null);
        } else {
            // Glide is given the application context, so the download is not bound to this
            // fragment's lifecycle and can finish after the fragment goes away.
            GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            createContact(context, contact, resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed download still saves the contact, only without a photo.
                            createContact(context, contact, null);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * Case-insensitive lookup by trimmed display name; for example, "Front Office " matches "FRONT
     * OFFICE". A null name counts as existing, so the menu shows "Saved" and createContact refuses
     * to save.
     */
    private boolean isContactExists(Context context, String displayName) {
        if (displayName == null) {
            return true;
        }

        final String[] projectionPhones = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        final Uri uriPhones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // Queries phone rows, so only device contacts that have at least one phone number can be
        // found.
        Cursor result = context.getContentResolver().query(uriPhones, projectionPhones, null, null, null);

        // A null cursor or an empty result both mean no match.
        if (result == null) {
            return false;
        }

        if (result.getCount() == 0) {
            result.close();
            return false;
        }

        final int columnIndex = result.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // Safe because the count is above zero; the do-while checks this first row before moving
        // on.
        result.moveToFirst();

        do {
            String name = result.getString(columnIndex);

            // Rows with no display name are skipped; the cursor is closed on every return path.
            if (name != null && displayName.trim().toUpperCase().equals(name.trim().toUpperCase())) {
                result.close();
                return true;
            }
        } while (result.moveToNext());

        result.close();

        return false;
    }

    /**
     * Builds one batch that creates a raw contact and its name, optional photo, website, phone and
     * email rows, and applies it through the contacts provider. A name that already exists is
     * refused with a toast.
     */
    private void createContact(Context context, ContactDataNode contact, Bitmap imageBitmap) {
        if (isContactExists(context, contact.getName())) {
            toaster.showToast(R.string.contact_already_exists);
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact insert is the first operation (index 0); every data row refers back to
        // it, so they all get the id that insert produces within the same batch.
        final int rawContactInsertIndex = ops.size();
        // A null account type and name create the raw contact without an account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Name
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());

        // Image
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // A photo row is added only when a bitmap exists. The quality value is ignored for PNG
        // because PNG is lossless, and IS_SUPER_PRIMARY makes this the contact's main photo.
        if (imageBitmap != null) {
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
                    .build());

            try {
                baos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Webpage
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Website.URL, contact.getWebpage())
                .build());

        // Phone
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhoneNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build());

        // Email
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmailAddress())
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());


        // Ask the Contact provider to create a new contact
        try {
            // Website, phone and email rows are in the batch even when their values are null or
            // empty. Any exception shows a retry toast; success shows a saved toast and rebuilds
            // the options menu so the save item can read "Saved".
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            toaster.showToast(R.string.contact_saved);

            // update toolbar
            mainActivity.invalidateOptionsMenu();

        } catch (Exception e) {
            // Covers failures such as the provider rejecting the batch.
            toaster.showToast(R.string.something_went_wrong_try_again);
            e.printStackTrace();
        }
    }
    //endregion
}
