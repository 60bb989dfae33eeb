/*
 * Walks through supply lists and sponsors from the school's home screen. It opens the lists,
 * reaches a list's retailers through its Buy button, follows a retailer or sponsor into the web
 * fragment, and checks that the server counted the click. openSupplyLists dismisses the
 * first-visit note and waits for the rows. openRetailers builds on it: it opens one list, waits
 * for the Buy button to slide fully in, and taps it. Rows are found by their text through
 * ListRows. Click counters are read from the server dispatcher under keys built from organization
 * id, item kind, item id and retailer or action.
 */
package com.pelnonix.schoolinfocore.job;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.BuyThisListFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.SupplyListItemsFragment_;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sponsors and supply lists. Lakeside Academy's supply lists: 6th Grade, which Amazon
 * sells, and 7th Grade, which no retailer sells. Its sponsors: Lakeside Pizza Co. (rank 1) and Back
 * to School Supplies (rank 2), shown as banners, and Anchor Credit Union (rank 3), shown by name.
 */
public class SponsorsJobTest extends HomeMenuTestBase {

    @Test
    public void aSupplyListLeadsToItsRetailersAndTheChosenRetailerIsCounted() {
        MainActivity_ main = openHome("Lakeside Academy");
        openRetailers(main);
        // The header quotes the chosen list's name, which ties the retailers to that list.
        assertEquals("Select a retailer to order the list \"6th Grade\"",
                ((TextView) current(main).getView().findViewById(R.id.buyThisListHeader)).getText().toString());
        RecyclerView retailers = current(main).getView().findViewById(R.id.buyThisListRetailerList);
        // This list shows a single retailer row.
        assertEquals(1, retailers.getChildCount());
        View amazon = retailers.getChildAt(0).findViewById(R.id.retailerImage);
        // The retailer is recognized by the drawable resource its button background was created
        // from.
        assertEquals(R.drawable.amazon_button, shadowOf(amazon.getBackground()).getCreatedFromResId());
        tap(amazon);

        waitFor(() -> current(main) instanceof WebFragment_);
        assertEquals("https://www.example.com/store?list=71", ((WebFragment_) current(main)).getUrl());
        // The counter may be recorded after the screen has already changed, so it is polled before
        // its value is checked.
        waitFor(() -> server.dispatcher().counters().containsKey("101/supplyList/71/amazon"));
        assertEquals(Integer.valueOf(1), server.dispatcher().counters().get("101/supplyList/71/amazon"));
    }

    @Test
    public void aSupplyListWithoutRetailersOffersNothingToBuy() {
        MainActivity_ main = openHome("Lakeside Academy");
        RecyclerView lists = openSupplyLists(main);

        // For a list with no retailer, tapping the row's right image brings up a notice instead of
        // a retailer screen.
        tap(((SiaCell) ListRows.row(lists, "7th Grade")).getRightImageView());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No retailer is available for this list."));
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // Dismissing the notice leaves the lists screen in place.
        assertTrue(current(main) instanceof SupplyListsFragment_);

        tap(ListRows.row(lists, "7th Grade"));
        waitFor(() -> current(main) instanceof SupplyListItemsFragment_ && texts(current(main).getView()).contains("Binder"));
        View buyButton = current(main).getView().findViewById(R.id.buyButton);
        // Ten checks about 50 ms apart keep the Buy button at -300, slid out, for at least half a
        // second, because this list has no retailer to offer.
        for (int i = 0; i < 10; i++) {
            sleep();
            // An always-true waitFor is called for its effect on pending work rather than for its
            // condition.
            waitFor(() -> true);
            assertEquals(-300, buyButton.getTranslationY(), 0);
        }
    }

    @Test
    public void sponsorsAreListedByRankAndATappedOneIsCountedByTheServer() {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Sponsors");
        RecyclerView sponsors = current(main).getView().findViewById(R.id.genericRecyclerView);
        waitFor(() -> sponsors.getChildCount() > 0);

        // Ranked last, though its name comes first.
        sponsors.scrollToPosition(2);
        // Scrolling only requests the row, so the wait makes sure the row is bound before its
        // position is read.
        waitFor(() -> ListRows.hasRow(sponsors, "Anchor Credit Union"));
        // Position 2 is the last of three, so the order follows rank rather than name.
        assertEquals(2, sponsors.getChildAdapterPosition(ListRows.row(sponsors, "Anchor Credit Union")));

        sponsors.scrollToPosition(0);
        // After scrolling back, the first holder may not exist yet, hence the wait before tapping
        // its item view.
        waitFor(() -> sponsors.findViewHolderForAdapterPosition(0) != null);
        tap(sponsors.findViewHolderForAdapterPosition(0).itemView);

        waitFor(() -> current(main) instanceof WebFragment_);
        assertEquals("https://www.example.com/pizza", ((WebFragment_) current(main)).getUrl());
        waitFor(() -> server.dispatcher().counters().containsKey("101/sponsor/1801/Clicked"));
        // Tapping the first-ranked sponsor opens its page in the web fragment and brings its click
        // counter to one.
        assertEquals(Integer.valueOf(1), server.dispatcher().counters().get("101/sponsor/1801/Clicked"));
    }

    @Test
    public void turningTheScreenOnTheRetailersReopensTheAppAtHome() {
        openRetailers(openHome("Lakeside Academy"));
        // After turnHome, the app is expected back on the home screen rather than on the
        // retailers.
        MainActivity_ turned = turnHome();
        waitFor(() -> current(turned) instanceof HomeFragment_);
    }

    /** From the home screen to the retailers of the 6th grade's supply list. */
    private static void openRetailers(MainActivity_ main) {
        RecyclerView lists = openSupplyLists(main);
        tap(ListRows.row(lists, "6th Grade"));
        // The notebook item shows that the 6th Grade items have loaded, not just that the fragment
        // is visible.
        waitFor(() -> current(main) instanceof SupplyListItemsFragment_ && texts(current(main).getView()).contains("4 x Composition notebook"));
        View buyButton = current(main).getView().findViewById(R.id.buyButton);
        // The button slides in once the list's retailers are known.
        waitFor(() -> buyButton.getTranslationY() == 0);
        tap(buyButton);
        waitFor(() -> current(main) instanceof BuyThisListFragment_);
    }

    /** From the home screen's Supply Lists tile past the first visit's note to the lists. */
    private static RecyclerView openSupplyLists(MainActivity_ main) {
        openMenu(main, "Supply Lists");
        waitFor(() -> current(main) instanceof SupplyListsFragment_);
        // The first visit shows a note dialog, which must be dismissed before the lists can be
        // used.
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(note.getActionButton(DialogAction.POSITIVE));
        RecyclerView lists = current(main).getView().findViewById(R.id.genericRecyclerView);
        // Waiting for the 7th Grade row makes sure the lists have loaded before any row is tapped.
        waitFor(() -> ListRows.hasRow(lists, "7th Grade"));
        return lists;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to the runner while the
            // test fails.
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
