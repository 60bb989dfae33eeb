/*
 * Drives the multi-site app from launch under Robolectric. openDistrictSetup sets the manifest
 * values and follows the starter screen's intent to the district setup, and setUpDistrict switches
 * schools on there and follows Done to the home screen; each test starts from one of these two
 * screens. Every screen change is followed the same way: the next started intent is read from the
 * shadow of the launching activity, and the target activity is built from it. The list and texts
 * helpers read only the rows a RecyclerView has laid out, which is why the tall-screen qualifier
 * matters.
 */
package com.pelnonix.schoolinfocore.job;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity_;
import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.AddDistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnonix.schoolinfocore.job.ListRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A multi-site app of district 500 (Emerald Coast: 501 high school, the primary site; 502 middle
 * school; 503 elementary school), on a screen tall enough to show every school of a list.
 */
@Config(qualifiers = "h1024dp")
public class DistrictJobTest extends AppTestBase {

    @Test
    public void setsUpTheDistrictsSchoolsAndOpensThePrimaryOneOnItsHomeScreen() {
        // The middle school is switched on before the high school, so the primary school 501
        // becoming current below does not come from the order of taps.
        MainActivity_ main = setUpDistrict("Bayview Middle School", "Emerald Coast High School");
        assertEquals(501, OrganizationManager_.getInstance_(main).getCurrentOrgId());
        PreferencesManager_ preferences = PreferencesManager_.getInstance_(main);
        // Only the two schools switched on are saved; 503 was never tapped, so it has no saved
        // organization.
        assertNotNull(preferences.getSavedOrganization(501));
        assertNotNull(preferences.getSavedOrganization(502));
        assertNull(preferences.getSavedOrganization(503));
    }

    @Test
    public void removesAndAddsSchoolsInMySchools() {
        MainActivity_ main = setUpDistrict("Bayview Middle School", "Emerald Coast High School");
        selectDrawerItem(main, AppSystemFunction.DistrictMySites);
        // Robolectric records a started activity instead of launching it, so the My Schools screen
        // is built by hand from the intent the drawer tap left on main's shadow.
        DistrictOrganizationsActivity_ mySchools = Robolectric.buildActivity(DistrictOrganizationsActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The high school heads the list although it was switched on second.
        waitFor(() -> texts(list(mySchools)).equals(Arrays.asList("Emerald Coast High School", "Bayview Middle School")));

        // A long press opens a confirm dialog, and its positive button removes the school; the
        // list then shrinks to the one school left.
        longPress(row(list(mySchools), "Bayview Middle School"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> texts(list(mySchools)).equals(Arrays.asList("Emerald Coast High School")));
        assertNull(PreferencesManager_.getInstance_(main).getSavedOrganization(502));

        // The add list offers the schools not saved, by class.
        shadowOf(mySchools).clickMenuItem(R.id.action_add_organization);
        // The waitFor holds until the container holds the add fragment and its list shows the two
        // classes. list() reads whichever fragment fills the container, so the same helper reads
        // both screens; the high school is still saved, so no high-school class is offered.
        waitFor(() -> mySchools.getSupportFragmentManager().findFragmentById(R.id.districtOrganizationsFragmentContainer)
                instanceof AddDistrictOrganizationsFragment_
                && texts(list(mySchools)).equals(Arrays.asList("Elementary Schools", "Middle Schools")));
        tap(row(list(mySchools), "Elementary Schools"));
        waitFor(() -> texts(list(mySchools)).equals(Arrays.asList("Pinewood Elementary School")));
        tap(row(list(mySchools), "Pinewood Elementary School"));

        // A lambda cannot assign a local variable, so a one-slot array carries the captured intent
        // out of waitFor.
        Intent[] toMain = new Intent[1];
        waitFor(() -> (toMain[0] = shadowOf(mySchools).getNextStartedActivity()) != null);
        assertEquals(MainActivity_.class.getName(), toMain[0].getComponent().getClassName());
        // Picking a school from the add list both saves it and makes it the current organization.
        assertEquals(503, OrganizationManager_.getInstance_(main).getCurrentOrgId());
        assertNotNull(PreferencesManager_.getInstance_(main).getSavedOrganization(503));
    }

    @Test
    public void listsNearbySchoolsNearestFirstAndSearchesByName() {
        Application application = RuntimeEnvironment.getApplication();
        // The permission and an enabled GPS provider are set before the setup screen opens, so its
        // nearby button can ask for a location.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DistrictSetupActivity_ setup = openDistrictSetup();

        tap(setup.findViewById(R.id.districtSetupNearbyButton));
        // Beside the district office: the middle school is nearer than the high school, and the
        // elementary school in Niceville is too far to count as nearby.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.4230);
        here.setLongitude(-86.6040);
        // simulateLocation on the shadow LocationManager hands this fix to the location listeners
        // registered on it.
        shadowOf((LocationManager) setup.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // findViewById stays null until the nearby list is inflated, so the null check guards the
        // texts call, which reads only the portalAppName view of each row.
        waitFor(() -> setup.findViewById(R.id.districtSetupNearbyList) != null
                && texts(setup.findViewById(R.id.districtSetupNearbyList), R.id.portalAppName)
                .equals(Arrays.asList("Bayview Middle School", "Emerald Coast High School")));

        tap(setup.findViewById(R.id.districtSetupNearbySearchButton));
        waitFor(() -> setup.findViewById(R.id.districtSetupSearchView) != null);
        SearchView searchView = setup.findViewById(R.id.districtSetupSearchView);
        // A name that matches no school; the test waits for the empty message and then expects a
        // search list with no rows.
        searchView.setQuery("Atlantis", true);
        View empty = setup.findViewById(R.id.districtSetupSearchEmptyMessage);
        waitFor(empty::isShown);
        assertEquals(0, ((RecyclerView) setup.findViewById(R.id.districtSetupSearchList)).getChildCount());
    }

    /**
     * From the launcher of a new multi-site install to the district setup with its schools listed.
     */
    private static DistrictSetupActivity_ openDistrictSetup() {
        // These manifest values make a new multi-site install of district 500, so the starter
        // sends the user to the district setup.
        setManifestValue("AppType", "multi-site");
        setManifestValue("SiteId", "500");
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        Intent[] toSetup = new Intent[1];
        waitFor(() -> (toSetup[0] = shadowOf(starter).getNextStartedActivity()) != null);
        assertEquals(DistrictSetupActivity_.class.getName(), toSetup[0].getComponent().getClassName());
        DistrictSetupActivity_ setup = Robolectric.buildActivity(DistrictSetupActivity_.class, toSetup[0]).setup().get();
        // The setup is ready once all three district schools are listed.
        waitFor(() -> setup.findViewById(R.id.districtSetupOrganizationsList) != null
                && texts(setup.findViewById(R.id.districtSetupOrganizationsList), R.id.orgName).size() == 3);
        return setup;
    }

    /**
     * The district setup: switches the schools on, taps Done and waits for the home screen.
     */
    private static MainActivity_ setUpDistrict(String... schools) {
        DistrictSetupActivity_ setup = openDistrictSetup();
        RecyclerView list = setup.findViewById(R.id.districtSetupOrganizationsList);
        for (String school : schools) {
            // row() throws an AssertionError when no laid-out row shows the name, so every name
            // passed in must be one of the listed schools.
            tap(row(list, school));
        }
        tap(setup.findViewById(R.id.districtSetupDoneButton));
        Intent[] toMain = new Intent[1];
        waitFor(() -> (toMain[0] = shadowOf(setup).getNextStartedActivity()) != null);
        assertEquals(MainActivity_.class.getName(), toMain[0].getComponent().getClassName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, toMain[0]).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);
        return main;
    }

    /** The list of the fragment shown, or null while the activity has not put one up yet. */
    private static RecyclerView list(DistrictOrganizationsActivity_ activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.districtOrganizationsFragmentContainer);
        // Returns null before the fragment is attached or its view created; texts() turns a null
        // list into an empty list, so waitFor simply keeps polling.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.genericRecyclerView);
    }

    /** The texts the rows show, top to bottom (of the view with the given id in each row, if given); none without a list. */
    private static List<String> texts(RecyclerView list, int... id) {
        List<String> texts = new ArrayList<>();
        // With the null check in the loop condition, a null list gives no texts instead of
        // throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // With an id, each row gives at most that one view's text, whether or not the list is
            // shown. Without an id, every shown, non-empty TextView in the row counts, but only
            // while the list itself is shown, so a list being swapped out reads as empty.
            if (id.length > 0) {
                TextView text = row.findViewById(id[0]);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            } else if (list.isShown()) {
                List<TextView> shown = new ArrayList<>();
                ListRows.collect(row, TextView.class, shown);
                for (TextView text : shown) {
                    if (text.isShown() && text.getText().length() > 0) {
                        texts.add(text.getText().toString());
                    }
                }
            }
        }
        return texts;
    }

    /**
     * Holds a finger on the view past the long-press time and lifts it, as a user does.
     */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper's clock past the tap timeout plus the long-press timeout, with
        // 100 ms to spare, so the long-press callback runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The UP event keeps the DOWN event's downTime and coordinates, so the view takes it as
        // the end of the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> true);
    }
}
