/*
 * Tests the school's contacts screens: the grouped contact list and its filter, one contact's
 * details with an email action and category news, and category subscriptions under My Alerts.
 * Navigation goes through the home menu and tapText. Assertions compare the texts shown, joined
 * with " | " separators. Subscription state is checked by leaving the screen and opening it again,
 * so a switch's state has to survive the screen being rebuilt.
 */
package com.pelnonix.schoolinfocore.job;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionItemView;

import org.junit.Test;

import static com.pelnonix.schoolinfocore.job.ListRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts of Lakeside Academy, a contact's details, news and newsfeed category
 * subscriptions.
 */
public class ContactsJobTest extends HomeMenuTestBase {

    @Test
    public void opensAStaffMembersDetailsAndTheNewsOfOneOfItsCategories() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Contacts");
        tapText(main, "Staff");
        RecyclerView staff = main.findViewById(R.id.genericRecyclerView);
        // The list only lays out rows near the visible area, so it is scrolled to the end first to
        // make the sought contact's row exist before tapText looks for it.
        staff.scrollToPosition(staff.getAdapter().getItemCount() - 1);
        tapText(main, "Marcus Lee");
        // Waiting for the category name means the details have finished loading, not just that the
        // fragment is shown.
        waitFor(() -> current(main) instanceof ContactDetailsFragment_ && text(main.getWindow().getDecorView(), "Algebra I") != null);
        assertTrue(texts(current(main).getView()).contains(" | Math Teacher"));

        tap(main.findViewById(R.id.contactDetailsButtonEmail));
        // The email button must start a mailto SENDTO intent whose address is the contact's.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("teacher@lakeside.example", mail.getData().getSchemeSpecificPart());

        tapText(main, "Algebra I");
        waitFor(() -> current(main) instanceof ContactNewsFragment_
                && texts(current(main).getView()).contains(" | Algebra homework help"));
        // Only the news of that category: the teacher's band concert news is in another one.
        assertFalse(texts(current(main).getView()).contains("Band concert"));
    }

    @Test
    public void aFilterThatMatchesNoContactShowsTheNoContentRow() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Contacts");
        SearchView filter = main.findViewById(R.id.genericListViewFilter);
        View list = main.findViewById(R.id.genericRecyclerView);
        assertTrue(filter.isShown());

        // A query with no match leaves exactly one row, the no-content message.
        filter.setQuery("zzz", false);
        waitFor(() -> texts(list).equals(" | " + main.getString(R.string.no_content)));

        // The filter looks into the folders too.
        filter.setQuery("priya", false);
        waitFor(() -> texts(list).equals(" | Priya Natarajan | School Nurse"));
    }

    /**
     * The switch is toggled on and then off, each time followed by leaving the screen and opening
     * it again. The rebuilt screen's switch shows whether the change was stored, and the untouched
     * Geometry category must stay unchecked.
     */
    @Test
    public void aCategorySubscribedAndUnsubscribedInMyAlertsIsSeenSoAfterAReload() {
        MainActivity_ main = openHome("Lakeside Academy");
        openContactAlerts(main);
        Switch algebra = categorySwitch(main, "Algebra I");
        assertFalse(algebra.isChecked());
        tap(algebra);

        main.onBackPressed();
        openContactAlerts(main);
        algebra = categorySwitch(main, "Algebra I");
        assertTrue(algebra.isChecked());
        assertFalse(categorySwitch(main, "Geometry").isChecked());
        tap(algebra);

        main.onBackPressed();
        openContactAlerts(main);
        assertFalse(categorySwitch(main, "Algebra I").isChecked());
    }

    private static void openContactAlerts(MainActivity_ main) {
        waitFor(() -> true);
        openMenu(main, "My Alerts");
        waitFor(() -> current(main) instanceof MyAlertsTabsFragment_ && main.findViewById(R.id.slidingTabs).isShown());
        ViewPager tabs = main.findViewById(R.id.tabsViewPager);
        // Switches to the page at index 1, the one whose category rows the following wait looks
        // for.
        tabs.setCurrentItem(1, false);
        waitFor(() -> text(main.getWindow().getDecorView(), "Algebra I") != null);
    }

    /**
     * Climbs from the shown category label up its parents to the enclosing subscription row, whose
     * switch belongs to that category; the label must be on screen.
     */
    private static Switch categorySwitch(MainActivity_ main, String category) {
        View view = text(main.getWindow().getDecorView(), category);
        while (!(view instanceof ContactSubscriptionItemView)) {
            view = (View) view.getParent();
        }
        return ((ContactSubscriptionItemView) view).getSubscriptionSwitch();
    }

    /** Taps the shown text, or the row or cell around it that takes the tap. */
}
