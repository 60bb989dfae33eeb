/*
 * Drives the main screen of a portal app through Robolectric activities and simulated taps. Each
 * test opens a school and acts on the home grid, the drawer, a dialog or a list row. It then
 * follows the activity started next by building it from the intent the previous screen queued, and
 * asserts on the fragment shown, the toolbar title and the values the app saved. The private
 * helpers find a tile, drawer entry or row by its visible text and throw an AssertionError when
 * nothing matches, so a renamed label fails at the lookup rather than at a later assertion.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.GridMenuItem;
import com.pelnonix.schoolinfocore.view.PasswordInputDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a portal app: the home grid, the drawer, the app password, the language and
 * the saved schools.
 */
public class MainScreenJobTest extends AppTestBase {

    @Test
    public void opensASectionFromTheGridAndAnotherFromTheDrawer() {
        MainActivity_ main = openHome("Lakeside Academy");

        tapTile(main, "Contacts");
        // The section opens asynchronously, so the test waits for the fragment type before it
        // checks the title.
        waitFor(() -> current(main) instanceof ContactsFragment_);
        assertEquals("Contacts", title(main));

        // The same kind of section switch, this time through the drawer and starting from Contacts
        // rather than from home.
        tapDrawerItem(main, "Documents");
        waitFor(() -> current(main) instanceof DocumentsFragment_);
        assertEquals("Documents", title(main));
    }

    @Test
    public void theGridOpensOnThePageLastShownWhenTheAppStartsAgain() {
        MainActivity_ main = openHome("Lakeside Academy");
        ViewPager pager = current(main).getView().findViewById(R.id.menuPager);
        // The grid has three pages here, so index 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);

        // A fresh launcher start in the same process; the new pager must come back on index 2
        // instead of the first page.
        MainActivity_ again = startFromLauncher();
        ViewPager pagerAgain = current(again).getView().findViewById(R.id.menuPager);
        assertEquals(2, pagerAgain.getCurrentItem());
    }

    @Test
    public void aWrongAppPasswordKeepsTheSchoolClosedAndTheRightOneOpensIt() {
        PortalAppActivity_ portal = openPortalSearch();
        // Choosing this school yields an intent for a new main screen, which must ask for the app
        // password before it shows home.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, choose(portal, "Harbor Point")).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A wrong password shows a toast and keeps the dialog up; home is not shown and nothing is
        // saved under organization id 103.
        submitPassword(dialog, "dolphins");
        waitFor(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(current(main) instanceof HomeFragment_);
        assertNull(PreferencesManager_.getInstance_(main).getOrganizationPassword(103));

        // The right password closes the dialog, opens home and is saved under the same id.
        submitPassword(dialog, "seagulls");
        waitFor(() -> current(main) instanceof HomeFragment_);
        assertFalse(dialog.isShowing());
        assertEquals("seagulls", PreferencesManager_.getInstance_(main).getOrganizationPassword(103));
    }

    @Test
    public void choosingAnotherLanguageRestartsTheMainScreenInIt() {
        MainActivity_ main = openHome("Lakeside Academy");
        tapTile(main, "Language");
        RecyclerView languages = current(main).getView().findViewById(R.id.genericRecyclerView);
        // Waits for at least two rows because the second one, index 1, is tapped next.
        waitFor(() -> languages.getChildCount() > 1);
        tap(languages.getChildAt(1));

        // Picking a language restarts the main screen, which is built from the intent it queued;
        // both the saved code and the configuration's first locale must then be "es".
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class, nextStarted(main)).setup().get();
        waitFor(() -> current(again) instanceof HomeFragment_);
        assertEquals("es", PreferencesManager_.getInstance_(again).getSelectedLanguageGTranCode());
        assertEquals(new Locale("es"), again.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void switchesToAnotherSavedSchoolInMySchools() {
        MainActivity_ lakeside = openHome("Lakeside Academy");
        // Exit leads to the list of saved schools, where a second school is added through the
        // portal search.
        tapDrawerItem(lakeside, "Exit");
        PortalAppOrganizationsActivity_ mySchools = Robolectric.buildActivity(PortalAppOrganizationsActivity_.class,
                nextStarted(lakeside)).setup().get();
        shadowOf(mySchools).clickMenuItem(R.id.action_add_organization);
        PortalAppActivity_ portal = Robolectric.buildActivity(PortalAppActivity_.class, nextStarted(mySchools)).setup().get();
        waitFor(() -> portal.findViewById(R.id.portalSearchView) != null);
        MainActivity_ mapleRidge = Robolectric.buildActivity(MainActivity_.class, choose(portal, "Maple Ridge")).setup().get();
        waitFor(() -> current(mapleRidge) instanceof HomeFragment_);

        tapDrawerItem(mapleRidge, "Exit");
        PortalAppOrganizationsActivity_ mySchoolsAgain = Robolectric.buildActivity(PortalAppOrganizationsActivity_.class,
                nextStarted(mapleRidge)).setup().get();
        RecyclerView saved = mySchoolsAgain.findViewById(R.id.organizationsList);
        // Two rows: Lakeside Academy, opened first, and Maple Ridge, added just now.
        waitFor(() -> saved.getChildCount() == 2);
        tap(rowShowing(saved, "Lakeside Academy"));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, nextStarted(mySchoolsAgain)).setup().get();
        waitFor(() -> current(main) instanceof HomeFragment_);
        // Switching back must restore both the current organization id and the loaded settings of
        // Lakeside Academy.
        assertEquals(101, OrganizationManager_.getInstance_(main).getCurrentOrgId());
        assertEquals("Lakeside Academy", OrganizationManager_.getInstance_(main).getAppSettings().getOrganizationName());
    }

    private static CharSequence title(MainActivity_ main) {
        return ((Toolbar) main.findViewById(R.id.appToolbar)).getTitle();
    }

    /** Taps the home grid's tile with the label, on whichever page it is. */
    private static void tapTile(MainActivity_ main, String label) {
        // Searches each page fragment held by the home fragment's child manager, and only the
        // tiles already laid out in each grid.
        for (Fragment page : current(main).getChildFragmentManager().getFragments()) {
            GridView grid = page.getView().findViewById(R.id.menuPageGrid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                GridMenuItem tile = (GridMenuItem) grid.getChildAt(i);
                if (tile.getMenuItem().getLabel().equals(label)) {
                    tapItem(grid, tile, i);
                    return;
                }
            }
        }
        throw new AssertionError("No tile " + label);
    }

    private static void tapDrawerItem(MainActivity_ main, String label) {
        ListView drawer = main.findViewById(R.id.navigation_drawer);
        // Walks the adapter rather than the laid-out rows and skips entries that are not
        // DrawerItem; getView builds the row, so the item need not be on screen.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof DrawerItem && ((DrawerItem) item).getLabel().equals(label)) {
                tapItem(drawer, drawer.getAdapter().getView(i, null, drawer), i);
                return;
            }
        }
        throw new AssertionError("No drawer item " + label);
    }

    /** A user's tap on a row of a list or grid (see tap). */
    private static void tapItem(AbsListView list, View row, int position) {
        // Moving the main looper's clock 1100 ms ahead before the click and 1000 ms after runs any
        // work posted with delays within those spans.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // Matches a descendant whose text contains the string, ignoring case, but returns the
            // whole row so the tap lands on the row itself; the first matching row wins.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static void submitPassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.passwordText)).setText(password);
        tap(dialog.findViewById(R.id.passwordSubmit));
    }

    private static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the value from
        // the poll that found it, since a lambda cannot assign a local.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The launcher again, in the same process: it opens the last school. */
    private static MainActivity_ startFromLauncher() {
        // Building the starter runs its launch logic, which must queue the main screen for the
        // school opened last.
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, nextStarted(starter)).setup().get();
        waitFor(() -> current(main) instanceof HomeFragment_);
        return main;
    }

    /** Searches, taps the only result and confirms it; returns the intent that opens the school. */
}
