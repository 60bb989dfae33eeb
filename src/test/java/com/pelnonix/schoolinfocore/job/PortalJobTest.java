/*
 * Covers picking a school in the portal: searching, saving a school, removing it from My Schools,
 * and a school whose service was cancelled. Tests start either from openHome, which ends on a
 * saved school's home screen, or from openPortalSearch and choose, whose intent is fed to a
 * MainActivity_ built by Robolectric. When a screen starts another activity, Robolectric only
 * records the intent. So the test takes the next started intent from the shadow, checks its class
 * name and, where needed, builds that activity itself. Saved schools are checked through
 * PreferencesManager_ under organization id 101.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.CanceledOrgDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortalJobTest extends AppTestBase {

    @Test
    public void findsASchoolSavesItAndOpensItsHomeScreen() {
        MainActivity_ main = openHome("Lakeside Academy");
        // Reaching the home screen is not enough; the school must also be stored under its id.
        assertNotNull(PreferencesManager_.getInstance_(main).getSavedOrganization(101));
    }

    @Test
    public void aSearchWithNoMatchOffersHelpInsteadOfAList() {
        PortalAppActivity_ portal = openPortalSearch();
        SearchView searchView = portal.findViewById(R.id.portalSearchView);
        // Passing true submits the query, so the search runs instead of the text only being typed.
        searchView.setQuery("Atlantis", true);
        View help = portal.findViewById(R.id.portalHelpView);
        waitFor(help::isShown);
        // The help view takes the list's place, and a failed search saves nothing.
        assertFalse(portal.findViewById(R.id.portalListView).isShown());
        assertTrue(PreferencesManager_.getInstance_(portal).getSavedOrganizations().isEmpty());
    }

    @Test
    public void removesASavedSchoolFromMySchools() {
        MainActivity_ main = openHome("Lakeside Academy");
        selectDrawerItem(main, AppSystemFunction.MySites);
        Intent toSaved = shadowOf(main).getNextStartedActivity();
        assertEquals(PortalAppOrganizationsActivity_.class.getName(), toSaved.getComponent().getClassName());
        // The activity is built from the recorded intent, so it receives whatever extras
        // MainActivity_ put into it.
        PortalAppOrganizationsActivity_ saved = Robolectric.buildActivity(PortalAppOrganizationsActivity_.class, toSaved).setup().get();
        RecyclerView list = saved.findViewById(R.id.organizationsList);
        // One row is expected because openHome saved just the one school.
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 0);
        // An empty list is not enough on its own; the stored entry for id 101 must be gone too.
        assertNull(PreferencesManager_.getInstance_(saved).getSavedOrganization(101));

        // With nothing saved, the next start goes back to the search.
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        // The class name of the starter's next started intent tells which screen it chose.
        assertEquals(PortalAppActivity_.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledSchoolShowsItsNoticeAndLeadsBackToMySchools() {
        PortalAppActivity_ portal = openPortalSearch();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, choose(portal, "Riverbend")).setup().get();
        // The notice dialog comes up after setup returns, so it is polled by its type rather than
        // read at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CanceledOrgDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Riverbend Charter School no longer publishes its news in this app.",
                ((TextView) dialog.findViewById(R.id.canceledOrgText)).getText().toString());
        // The cancelled school must not get its home fragment in the container.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment_);

        // The dialog's button hands off to My Schools by starting an activity, which is checked by
        // its class name.
        tap(dialog.findViewById(R.id.mySchoolsButton));
        assertEquals(PortalAppOrganizationsActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches, taps the only result and confirms it; returns the intent that opens the school.
     */
}
