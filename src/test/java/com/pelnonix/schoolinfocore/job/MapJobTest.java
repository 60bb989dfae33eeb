/*
 * Checks the school's location map: its markers and info windows, the list tab with folders and
 * the back button, and the wait for the user's position. Each test opens Lakeside Academy and then
 * the Map tile through openMap, which returns only once markers exist. mapOf gets the map object
 * through its async callback. marker and locationList look their views up afresh on each call, so
 * polling lambdas see the current screen.
 */
package com.pelnonix.schoolinfocore.job;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of the school's locations, on the stand-in map of stubs/android (markers,
 * info windows and camera without a renderer). Lakeside Academy has its campus (the primary
 * location), Laker Stadium, and the folder Athletic Fields with Softball Field.
 */
public class MapJobTest extends HomeMenuTestBase {

    @Test
    public void aTappedMarkerShowsItsLocationInTheInfoWindow() {
        MainActivity_ main = openHome("Lakeside Academy");
        MapView mapView = openMap(main);
        GoogleMap map = mapOf(mapView);

        assertEquals(3, map.getMarkers().size());
        // The school's own location opens first, with the camera on it.
        assertEquals(30.2672, map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(texts(mapView).contains("Lakeside Academy | Visitors check in at the front office."));

        tap(marker(mapView, "Laker Stadium"));

        // Exact equality rather than contains, so the campus window must have closed when the
        // stadium's opened.
        assertEquals(" | Laker Stadium | 120 Shoreline Dr | Austin, TX, 78701", texts(mapView));
    }

    @Test
    public void aFolderOpensItsLocationsAndBackLeavesItBeforeTheMap() {
        MainActivity_ main = openHome("Lakeside Academy");
        MapView mapView = openMap(main);
        MapFragment_ fragment = (MapFragment_) current(main);
        TabHost tabs = fragment.getView().findViewById(android.R.id.tabhost);
        // Index 1 is the list tab, whose fragment sits in tab_two_container.
        tabs.setCurrentTab(1);

        // Opening the folder replaces the level: its child appears and the top-level stadium row
        // is gone.
        tap(ListRows.row(locationList(fragment), "Athletic Fields"));
        waitFor(() -> ListRows.hasRow(locationList(fragment), "Softball Field"));
        assertFalse(ListRows.hasRow(locationList(fragment), "Laker Stadium"));

        tap(ListRows.row(locationList(fragment), "Softball Field"));
        // Tapping a leaf location switches back to the map tab, moves the camera to it and opens
        // its window.
        assertEquals(MapFragment_.TAB_MAP, fragment.getCurrentTabId());
        assertEquals(30.2705, mapOf(mapView).getCameraPosition().target.latitude, 1e-9);
        assertTrue(texts(mapView).contains("Softball Field | Enter from the west lot."));

        tabs.setCurrentTab(1);
        // Back from the list tab first leaves the folder for the top level and keeps the map
        // fragment; only a second back returns home.
        main.onBackPressed();
        waitFor(() -> ListRows.hasRow(locationList(fragment), "Athletic Fields"));
        assertTrue(ListRows.hasRow(locationList(fragment), "Laker Stadium"));
        assertTrue(current(main) instanceof MapFragment_);

        main.onBackPressed();
        waitFor(() -> current(main) instanceof HomeFragment_);
    }

    @Test
    public void aLocationProviderTurnedOffEndsTheWaitForTheUsersPosition() {
        setManifestValue("UseCurrentLocation", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity_ main = openHome("Lakeside Academy");
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With a provider enabled, the map waits for a position, so the spinner shows and no
        // window opens.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        View progress = main.findViewById(R.id.mainActivityProgress);
        MapView mapView = openMap(main);

        // Waiting for the position: the spinner shows and no location's window opens.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("", texts(mapView));

        // Disabling the enabled provider ends the wait: the spinner goes and all three markers are
        // still there.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(3, mapOf(mapView).getMarkers().size());
    }

    /** From the home screen's Map tile to the map with its markers. */
    private static MapView openMap(MainActivity_ main) {
        openMenu(main, "Map");
        waitFor(() -> current(main) instanceof MapFragment_);
        MapView mapView = current(main).getView().findViewById(R.id.mapView);
        // Waiting for markers lets callers count them or tap one without racing the load.
        waitFor(() -> !mapOf(mapView).getMarkers().isEmpty());
        return mapView;
    }

    private static GoogleMap mapOf(MapView mapView) {
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback; the one-element array carries it out of the lambda,
        // and waitFor polls until it is set.
        mapView.getExtendedMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The marker with this title, as the map shows it. */
    private static View marker(MapView mapView, String title) {
        ArrayList<View> found = new ArrayList<>();
        mapView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one view must carry the title as its content description, so a duplicate title
        // fails here instead of tapping an arbitrary marker.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The list tab's current level of locations. */
    private static RecyclerView locationList(MapFragment_ fragment) {
        // The fragment is fetched from the container on every call, so polls made after opening a
        // folder see the level now shown.
        return fragment.getChildFragmentManager().findFragmentById(R.id.tab_two_container).getView()
                .findViewById(R.id.genericRecyclerView);
    }
}
