package com.pelnonix.schoolinfocore.job;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionItemView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 20: the contacts of Lakeside Academy, a contact's details, news and newsfeed category
 * subscriptions.
 */
public class ContactsJobTest extends HomeMenuTestBase {

    @Test
    public void opensAStaffMembersDetailsAndTheNewsOfOneOfItsCategories() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Contacts");
        tapText(main, "Staff");
        RecyclerView staff = main.findViewById(R.id.genericRecyclerView);
        staff.scrollToPosition(staff.getAdapter().getItemCount() - 1);
        tapText(main, "Marcus Lee");
        waitFor(() -> content(main) instanceof ContactDetailsFragment_ && findText(main, "Algebra I") != null);
        assertTrue(texts(content(main).getView()).contains(" | Math Teacher"));

        tap(main.findViewById(R.id.contactDetailsButtonEmail));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("teacher@lakeside.example", mail.getData().getSchemeSpecificPart());

        tapText(main, "Algebra I");
        waitFor(() -> content(main) instanceof ContactNewsFragment_
                && texts(content(main).getView()).contains(" | Algebra homework help"));
        // Only the news of that category: the teacher's band concert news is in another one.
        assertFalse(texts(content(main).getView()).contains("Band concert"));
    }

    @Test
    public void aFilterThatMatchesNoContactShowsTheNoContentRow() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Contacts");
        SearchView filter = main.findViewById(R.id.genericListViewFilter);
        View list = main.findViewById(R.id.genericRecyclerView);
        assertTrue(filter.isShown());

        filter.setQuery("zzz", false);
        waitFor(() -> texts(list).equals(" | " + main.getString(R.string.no_content)));

        // The filter looks into the folders too.
        filter.setQuery("priya", false);
        waitFor(() -> texts(list).equals(" | Priya Natarajan | School Nurse"));
    }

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
        waitFor(() -> content(main) instanceof MyAlertsTabsFragment_ && main.findViewById(R.id.slidingTabs).isShown());
        ViewPager tabs = main.findViewById(R.id.tabsViewPager);
        tabs.setCurrentItem(1, false);
        waitFor(() -> findText(main, "Algebra I") != null);
    }

    private static Switch categorySwitch(MainActivity_ main, String category) {
        View view = findText(main, category);
        while (!(view instanceof ContactSubscriptionItemView)) {
            view = (View) view.getParent();
        }
        return ((ContactSubscriptionItemView) view).getSubscriptionSwitch();
    }

    private static Fragment content(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the shown text, or the row or cell around it that takes the tap. */
    private static void tapText(MainActivity_ main, String text) {
        waitFor(() -> findText(main, text) != null);
        View view = findText(main, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static View findText(MainActivity_ main, String text) {
        return findText(main.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
