/*
 * Walks through reading a school's news: the home slider, the newsfeed list, item details and
 * attachments, paging, read state, an empty feed, and starting from a notification. Each test
 * opens a school through openHome or openNews and taps rows found by their text through ListRows.
 * It waits for the next fragment to appear before acting again. Intents that leave the main screen
 * are read from the shadows that record started activities. openFromNotification builds a starter
 * intent carrying organization 101 and a news id, then follows it into a main screen.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.fragment.NewsFragment_;
import com.pelnonix.schoolinfocore.fragment.NewsItemAttachmentsFragment_;
import com.pelnonix.schoolinfocore.fragment.NewsItemDetailsFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnonix.schoolinfocore.job.ListRows.hasRow;
import static com.pelnonix.schoolinfocore.job.ListRows.isBold;
import static com.pelnonix.schoolinfocore.job.ListRows.row;
import static com.pelnonix.schoolinfocore.job.ListRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading the news: the newsfeed from the home screen, its pages, an item's details and
 * attachments, the read state, an empty feed and an item opened from a notification.
 */
public class NewsJobTest extends HomeMenuTestBase {

    @Test
    public void opensANewsItemFromTheHomeScreenAndItsAttachment() {
        MainActivity_ main = openHome("Lakeside Academy");
        View slides = main.findViewById(R.id.newsFeedSliderHeader);
        // The home slider must already show a headline before the newsfeed is opened.
        waitFor(() -> texts(slides).contains("Welcome back, Lakers!"));
        openMenu(main, "News");
        waitFor(() -> current(main) instanceof NewsFragment_);
        RecyclerView list = main.findViewById(R.id.newsListView);
        waitFor(() -> hasRow(list, "Science Fair Winners"));
        tap(row(list, "Science Fair Winners"));
        waitFor(() -> current(main) instanceof NewsItemDetailsFragment_);
        View attachment = main.findViewById(R.id.newsItemDetailsAttachment);
        // The attachment view is awaited until shown, since the details load before it appears.
        waitFor(attachment::isShown);
        tap(attachment);
        waitFor(() -> current(main) instanceof NewsItemAttachmentsFragment_);
        RecyclerView attachments = main.findViewById(R.id.genericRecyclerView);
        waitFor(() -> hasRow(attachments, "Lunch Menu"));
        tap(row(attachments, "Lunch Menu"));
        Application app = RuntimeEnvironment.getApplication();
        Intent[] view = new Intent[1];
        // Read from the application's shadow; the intent must be a view action for a PDF.
        waitFor(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
    }

    @Test
    public void scrollingAppendsTheNextPagesOnceEachUntilAnEmptyPage() {
        MainActivity_ main = openNews("Lakeside Academy");
        RecyclerView list = main.findViewById(R.id.newsListView);
        NewsItemAdapter adapter = (NewsItemAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        // Four scrolls far past the end; after each one, the wait lasts until no null entry is
        // left in the filtered items.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 100000);
            waitFor(() -> adapter.getFilteredItems().indexOf(null) == -1);
        }
        // Six items in order with no repeats: each page was appended once, and the final empty
        // page added nothing.
        assertEquals(Arrays.asList(2201, 2202, 2203, 2204, 2205, 2206), ids(adapter.getOriginalItems()));
        assertEquals(6, adapter.getItemCount());
    }

    @Test
    public void anOpenedItemIsShownAsReadWhenTheNewsfeedIsOpenedAgain() {
        MainActivity_ main = openNews("Lakeside Academy");
        RecyclerView list = main.findViewById(R.id.newsListView);
        waitFor(() -> hasRow(list, "Science Fair Winners"));
        // An unread item's title is bold, and opening the item must clear that once the feed is
        // rebuilt.
        assertTrue(isBold(text(row(list, "Science Fair Winners"), "Science Fair Winners")));
        tap(row(list, "Science Fair Winners"));
        waitFor(() -> current(main) instanceof NewsItemDetailsFragment_);
        // The first back returns from details to the feed and the second leaves the feed, so
        // reopening it builds a new list.
        main.onBackPressed();
        waitFor(() -> current(main) instanceof NewsFragment_);
        main.onBackPressed();
        waitFor(() -> !(current(main) instanceof NewsFragment_));
        openMenu(main, "News");
        waitFor(() -> current(main) instanceof NewsFragment_);
        RecyclerView reopened = main.findViewById(R.id.newsListView);
        waitFor(() -> hasRow(reopened, "Science Fair Winners"));
        assertFalse(isBold(text(row(reopened, "Science Fair Winners"), "Science Fair Winners")));
    }

    @Test
    public void anEmptyFeedShowsAPlaceholderThatOpensMyAlerts() {
        MainActivity_ main = openNews("Maple Ridge Secondary School");
        RecyclerView list = main.findViewById(R.id.newsListView);
        // The empty feed shows a single row with the No_News_Items text, and tapping that row
        // leads to My Alerts.
        waitFor(() -> hasRow(list, main.getString(R.string.No_News_Items)));
        tap(row(list, main.getString(R.string.No_News_Items)));
        waitFor(() -> current(main) instanceof MyAlertsTabsFragment_);
    }

    @Test
    public void aNotificationOpensItsNewsItemOrSaysItWasDeleted() {
        openHome("Lakeside Academy");
        // Id 2205 exists, so its details open with the item's headline as the toolbar title.
        MainActivity_ main = openFromNotification(2205);
        waitFor(() -> current(main) instanceof NewsItemDetailsFragment_);
        Toolbar toolbar = main.findViewById(R.id.appToolbar);
        waitFor(() -> "Algebra homework help".contentEquals(toolbar.getTitle()));

        // For id 9999 a toast reports the item as deleted, and the details screen is not shown.
        MainActivity_ deleted = openFromNotification(9999);
        waitFor(() -> deleted.getString(R.string.news_item_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(current(deleted) instanceof NewsItemDetailsFragment_);
    }

    private static MainActivity_ openFromNotification(int newsId) {
        Application app = RuntimeEnvironment.getApplication();
        // The builder puts the organization and news id on the starter's intent; the starter then
        // queues the main screen, which is built from that queued intent.
        Intent notification = StarterActivity_.intent(app).notificationOrgId(101).notificationNewsId(newsId).get();
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class, notification).setup().get();
        Intent[] toMain = new Intent[1];
        waitFor(() -> (toMain[0] = shadowOf(starter).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity_.class, toMain[0]).setup().get();
    }

    private static MainActivity_ openNews(String school) {
        MainActivity_ main = openHome(school);
        openMenu(main, "News");
        waitFor(() -> current(main) instanceof NewsFragment_);
        return main;
    }

    /**
     * Keeps the adapter's order, so the caller's list comparison checks order as well as content.
     */
    private static List<Integer> ids(List<NewsDataNode> items) {
        List<Integer> ids = new ArrayList<>();
        for (NewsDataNode item : items) {
            ids.add(item.getNodeId());
        }
        return ids;
    }
}
