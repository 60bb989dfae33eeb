/*
 * Searches run one at a time on the serial portalSearch background queue. Each search filters the
 * apps of the activity's root model and passes the result to showList or showHelpView on the UI
 * thread, and a tapped row goes to showSingleOrganization. All three call hideAll first, so the
 * list, the single-organization panel and the help view replace one another. selectedApp links
 * that panel to the yes and no buttons; lastQuery is written on the background thread and read by
 * the help e-mail on the UI thread. activity, set in onAttach, is used by the search, the keyboard
 * calls and the button setup.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.PortalAppActivity;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter;
import com.pelnonix.schoolinfocore.comparator.PortalAppModelComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalRootModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.util.LocationHelper;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The portal's search for an organization by name, among the organizations PortalAppActivity has
 * loaded. Tapping a result shows that organization and asks whether it is the user's; yes saves and
 * opens it. A search without results offers to try again or to tell the app's makers which school
 * is missing. A button opens the organizations nearest to the device.
 */
@EFragment(R.layout.fragment_portal_search)
public class PortalSearchFragment extends Fragment {

    @ViewById(R.id.portalSearchView)
    protected SearchView searchView;
    @ViewById(R.id.searchNearbySchoolsButton)
    protected Button searchNearbySchoolsButton;
    @ViewById(R.id.portalListView)
    protected RecyclerView portalListView;
    /**
     * Panel for one organization, filled by showSingleOrganization and answered with the yes and
     * no buttons.
     */
    @ViewById(R.id.singleOrganizationContainerScrollView)
    protected ScrollView organizationContainerScrollView;
    @ViewById(R.id.organizationHeaderImage)
    protected ImageView headerImage;
    @ViewById(R.id.organizationLogo)
    protected ImageView logoImage;
    @ViewById(R.id.organizationName)
    protected AutofitTextView organizationName;
    @ViewById(R.id.organizationAddress)
    protected AutofitTextView organizationAddress;
    @ViewById(R.id.organizationCountry)
    protected AutofitTextView organizationCountry;
    @ViewById(R.id.isThisYourOrganizationText)
    protected TextView isThisYourOrganizationText;
    @ViewById(R.id.portalSearchYesButton)
    protected Button yesButton;
    @ViewById(R.id.portalSearchNoButton)
    protected Button noButton;
    /**
     * Shown in place of the list when a search over a non-empty set of apps finds nothing.
     */
    @ViewById(R.id.portalHelpView)
    protected LinearLayout helpView;

    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected PortalAdapter portalAdapter;

    /**
     * Null until onAttach; searchApps and setupSearchNearbyButton check for that, but the click
     * handlers do not.
     */
    private PortalAppActivity activity;

    /**
     * The organization the single-organization view asks about.
     */
    private PortalAppModel selectedApp;

    /**
     * The last query searched, which a help request names.
     */
    private volatile String lastQuery = "";

    @AfterViews
    protected void afterViewsPortalSearchFragment() {
        AppTheme appTheme = appThemeService.getCurrentAppTheme();
        appThemeService.setAppBackground(organizationContainerScrollView);
        appThemeService.setAppBackground(helpView);
        appThemeService.setThemeForSearchView(searchView);
        appThemeService.setLoginButtonTheme(yesButton, true);
        appThemeService.setLoginButtonTheme(noButton);
        isThisYourOrganizationText.setTextColor(appTheme.getTextColor());

        portalAdapter.setDistanceMode(false);
        // A tapped row replaces the list with the single-organization panel for that app.
        portalAdapter.setClickListener(this::showSingleOrganization);
        portalAdapter.initAdapter(portalListView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The text-change listener has already searched this same text, so submit mainly
                // takes focus off the field before repeating it.
                searchView.clearFocus();
                searchApps(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke queues a search. Because the queue is serial, the searches
                // finish in typing order, so the result for the latest text is the last one shown.
                searchApps(newText);
                return true;
            }
        });

        setupSearchNearbyButton();
        // Fills the screen at once: an empty query lists every app, and restored text shows its
        // own matches.
        searchApps(searchView.getQuery().toString());
    }

    /**
     * The button is dimmed while no location can be had yet (no permission, or no provider on); a
     * tap then asks for them. PortalAppActivity calls this again when either changes.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setupSearchNearbyButton() {
        // Called by the host after the view may be gone.
        if (searchNearbySchoolsButton == null || activity == null) {
            return;
        }

        AppTheme appTheme = appThemeService.getCurrentAppTheme();
        searchNearbySchoolsButton.setBackgroundColor(appTheme.getNavbarColor());
        searchNearbySchoolsButton.setTextColor(appTheme.getNavbarTextColor());

        // Either fine or coarse permission is enough.
        boolean permissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean providerEnabled = LocationHelper.isGpsProviderEnabled(activity) || LocationHelper.isNetworkProviderEnabled(activity);

        // For example, with permission granted but both GPS and network location off, the alpha is
        // 0.5. The button stays clickable at either alpha.
        searchNearbySchoolsButton.setAlpha(permissionGranted && providerEnabled ? 1f : 0.5f);
        searchNearbySchoolsButton.setVisibility(View.VISIBLE);
    }

    @Click(R.id.searchNearbySchoolsButton)
    protected void onSearchNearbySchoolsClick() {
        // The fragment does no permission or provider check of its own before this call.
        activity.showNearbySchoolsFragment();
    }

    /**
     * Organizations whose name or city contains the query, ignoring case, in the portal's sort
     * order. An empty query shows them all; a query without results shows the help view.
     */
    @Background(serial = "portalSearch")
    protected void searchApps(String queryText) {
        // Both sides are lowercased with the same default locale and the query is trimmed, so "
        // oak " matches "Oakwood". An empty query is contained in every string, so it matches all
        // apps.
        String query = queryText == null ? "" : queryText.trim().toLowerCase(Locale.getDefault());
        // Keeps the user's own casing for the help e-mail.
        lastQuery = queryText == null ? "" : queryText.trim();

        List<PortalAppModel> matches = new ArrayList<>();
        PortalRootModel rootModel = activity != null ? activity.getRootModel() : null;
        // With no data yet, an empty list is shown rather than the help view.
        if (rootModel == null || rootModel.getApps() == null) {
            showList(matches);
            return;
        }

        for (PortalAppModel app : rootModel.getApps()) {
            // A null name or city counts as empty, so it can match only an empty query.
            String name = app.getName() == null ? "" : app.getName().toLowerCase(Locale.getDefault());
            String city = app.getCity() == null ? "" : app.getCity().toLowerCase(Locale.getDefault());
            // For example, "spring" matches an app whose city is "Springfield" even if its name
            // differs.
            if (name.contains(query) || city.contains(query)) {
                matches.add(app);
            }
        }
        Collections.sort(matches, new PortalAppModelComparator());

        // An app list that exists but is empty also ends here and shows the help view.
        if (matches.isEmpty()) {
            showHelpView();
        } else {
            showList(matches);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void hideAll() {
        // Returns while the views are not bound, since this can run after a background search.
        if (portalListView == null) {
            return;
        }
        portalListView.setVisibility(View.GONE);
        organizationContainerScrollView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showList(List<PortalAppModel> apps) {
        if (portalListView == null) {
            return;
        }
        hideAll();
        // The adapter takes the new result list before the list view is made visible.
        portalAdapter.refreshItems(apps);
        portalListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the organization with its logo and address and asks whether it is the user's.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showSingleOrganization(PortalAppModel app) {
        if (organizationContainerScrollView == null || app == null) {
            return;
        }
        // Kept for onYesClick; onNoClick clears it.
        selectedApp = app;
        // Hides the keyboard left open by typing in the search field.
        Utils.hideKeyboard(activity);
        hideAll();

        organizationName.setText(app.getName());

        // City and state that are present are joined with ", ": "Leeds" with no state gives
        // "Leeds". With neither, the line is hidden.
        List<String> addressParts = new ArrayList<>();
        if (!StringUtils.isNullOrWhiteSpace(app.getCity())) {
            addressParts.add(app.getCity());
        }
        if (!StringUtils.isNullOrWhiteSpace(app.getState())) {
            addressParts.add(app.getState());
        }
        organizationAddress.setText(android.text.TextUtils.join(", ", addressParts));
        organizationAddress.setVisibility(addressParts.isEmpty() ? View.GONE : View.VISIBLE);
        organizationCountry.setText(app.getCountry());
        organizationCountry.setVisibility(StringUtils.isNullOrWhiteSpace(app.getCountry()) ? View.GONE : View.VISIBLE);

        // Falls back to the "school" string when the app gives no term of its own.
        String terminology = StringUtils.isNullOrWhiteSpace(app.getOrganizationTerminology())
                ? getString(R.string.school)
                : app.getOrganizationTerminology();
        isThisYourOrganizationText.setText(getString(R.string.portal_is_this_your_organization, terminology));

        // Without an id the image view is hidden; otherwise the file resource URL for the id is
        // loaded into it.
        if (StringUtils.isNullOrEmpty(app.getLogoId())) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.VISIBLE);
            SiaGlide.load(activity, logoImage, UrlUtils.getFileResourceUrl(app.getLogoId()));
        }
        if (StringUtils.isNullOrEmpty(app.getOrganizationClassImage())) {
            headerImage.setVisibility(View.GONE);
        } else {
            headerImage.setVisibility(View.VISIBLE);
            SiaGlide.load(activity, headerImage, UrlUtils.getFileResourceUrl(app.getOrganizationClassImage()), true);
        }

        // Starts at the top instead of keeping the scroll position of the organization shown
        // before.
        organizationContainerScrollView.scrollTo(0, 0);
        organizationContainerScrollView.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showHelpView() {
        if (helpView == null) {
            return;
        }
        hideAll();
        helpView.setVisibility(View.VISIBLE);
    }

    @Click(R.id.portalSearchYesButton)
    protected void onYesClick() {
        // With no organization selected, the tap does nothing.
        if (selectedApp != null) {
            activity.onAppSelected(selectedApp);
        }
    }

    /**
     * Back to the results the organization was picked from.
     */
    @Click(R.id.portalSearchNoButton)
    protected void onNoClick() {
        selectedApp = null;
        // Reruns the current query, which brings back the list, or the help view if nothing
        // matches.
        searchApps(searchView.getQuery().toString());
    }

    @Click(R.id.portalTryAgainButton)
    protected void onTryAgainClick() {
        // Passing false does not submit, but clearing the text triggers onQueryTextChange. That
        // searches the empty query and so lists every app again.
        searchView.setQuery("", false);
        searchView.requestFocus();
        Utils.showKeyboard(activity, searchView);
    }

    /**
     * A new e-mail that names the school the search did not find; the user addresses it.
     */
    @Click(R.id.portalHelpUsButton)
    protected void onHelpUsClick() {
        // The null recipient leaves the address to the user. The body holds the trimmed last query
        // as typed, for example "Oak Hill".
        Utils.sendMail(activity, null,
                getString(R.string.portal_help_us_subject),
                getString(R.string.portal_help_us_body, lastQuery));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PortalAppActivity.
        this.activity = (PortalAppActivity) context;
    }
}
