/*
 * Drives the calendar screens from the home grid. openCalendar opens the home screen, taps the
 * Calendar tile and then a named calendar, and waitForEvents holds each test until the events
 * screen has set up its tabs, so later lookups find its views. The time-zone test changes both the
 * JDK and Joda default zones; the fields captured when the test instance is made, together with
 * the @After method, put both back. listRows reads the event list tab row by row while scrolling,
 * and day() builds the matching day headers for an instant in the current default zone.
 */
package com.pelnonix.schoolinfocore.job;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.EventDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.EventsFragment_;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import static com.pelnonix.schoolinfocore.job.ListRows.hasRow;
import static com.pelnonix.schoolinfocore.job.ListRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calendars and events: the organization's calendars, a calendar's month and its
 * events grouped by day, an event's details and adding it to the device's calendar.
 */
public class EventsJobTest extends HomeMenuTestBase {
    /**
     * Captured when JUnit creates the test instance, before any test calls setZone, so they hold
     * the zone the run started in.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void opensAnEventFromTheHomeScreenAndAddsItToTheDeviceCalendar() throws Exception {
        MainActivity_ main = openCalendar("Academics");
        RecyclerView dayEvents = main.findViewById(R.id.selectedDateEvents);
        waitFor(() -> hasRow(dayEvents, "Open House"));
        tap(row(dayEvents, "Open House"));
        waitFor(() -> current(main) instanceof EventDetailsFragment_);
        assertEquals("Open House", ((TextView) main.findViewById(R.id.eventDetailsName)).getText().toString());
        assertEquals("@Main Gym", ((TextView) main.findViewById(R.id.eventDetailsLocation)).getText().toString());

        // The event's iCal file, opened by the device's calendar app, which adds the event.
        Toolbar toolbar = main.findViewById(R.id.appToolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.actionSubscribeEvent) != null);
        toolbar.getMenu().performIdentifierAction(R.id.actionSubscribeEvent, 0);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("text/calendar", view[0].getType());
        // The iCal file sits in the external cache dir under the event name with its space
        // replaced by an underscore.
        String ics = new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "Open_House.ics").toPath()),
                StandardCharsets.UTF_8);
        // The file's content is the assertion message, so a failure shows the whole file.
        assertTrue(ics, ics.contains("SUMMARY:Open House"));
    }

    @Test
    @Config(qualifiers = "h1024dp") // room under the month for the day's two events
    public void groupsEventsUnderTheirDayInTheDevicesTimeZone() {
        // The instants are fixed relative to today's UTC date. Because day() derives each header
        // from the same instant, the expected headers follow whichever zone is in force.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // 23:00 UTC on day+2 is 08:00 on day+3 in Tokyo (UTC+9), but still the afternoon of day+2
        // in Los Angeles. The open house therefore moves to another local day while day() follows
        // it.
        Instant openHouse = today.plusDays(2).atTime(23, 0).toInstant(ZoneOffset.UTC);
        Instant scienceFair = today.plusDays(5).atTime(17, 0).toInstant(ZoneOffset.UTC);
        Instant football = today.plusDays(7).atTime(23, 30).toInstant(ZoneOffset.UTC);

        // In Tokyo the open house, late in the server's (UTC) day, falls on the conferences' day
        setZone("Asia/Tokyo");
        MainActivity_ main = openCalendar("All Events");
        RecyclerView dayEvents = main.findViewById(R.id.selectedDateEvents);
        waitFor(() -> hasRow(dayEvents, "Open House") && hasRow(dayEvents, "Parent Conferences"));
        // day() runs after setZone, so these headers are the Tokyo dates; for example, the science
        // fair's 17:00 UTC on day+5 becomes 02:00 on day+6.
        assertEquals(Arrays.asList(day(openHouse), "Open House", "Parent Conferences", day(scienceFair), "Science Fair Awards",
                day(football), "Home Football Game"), listRows(main));

        // In Los Angeles the conferences, early in the server's next day, fall on the open house's day
        setZone("America/Los_Angeles");
        // The test goes back and reopens the calendar so its events are shown again after the zone
        // change, rather than reading the screen built under Tokyo time.
        main.onBackPressed();
        waitFor(() -> current(main) instanceof CalendarsFragment_);
        RecyclerView calendars = main.findViewById(R.id.genericRecyclerView);
        waitFor(() -> hasRow(calendars, "All Events"));
        tap(row(calendars, "All Events"));
        waitForEvents(main);
        // The same expression as before, but day() now formats each instant in Los Angeles time,
        // so the header texts differ while the order of rows stays the same.
        assertEquals(Arrays.asList(day(openHouse), "Open House", "Parent Conferences", day(scienceFair), "Science Fair Awards",
                day(football), "Home Football Game"), listRows(main));
    }

    @Test
    public void aCalendarWithoutEventsShowsItsEmptyViews() {
        // A calendar with no events shows the selected day's empty view, and the list tab shows
        // its own empty view.
        MainActivity_ main = openCalendar("Fine Arts");
        View emptyDay = main.findViewById(R.id.selectedDateEmptyView);
        waitFor(emptyDay::isShown);
        showList(main);
        View emptyList = main.findViewById(R.id.eventsListEmptyView);
        waitFor(emptyList::isShown);
    }

    private static void setZone(String id) {
        // Both defaults are set together, so java.util and Joda dates agree on the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** The list's header for the day of the instant in the device's zone. */
    private static String day(Instant instant) {
        LocalDate day = instant.atZone(ZoneId.systemDefault()).toLocalDate();
        // The header is formatted from noon of the local day, keeping the formatted instant well
        // inside that day; the formatter renders it in the default zone.
        long noon = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return DateUtils.formatDateTime(RuntimeEnvironment.getApplication(), noon,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private static MainActivity_ openCalendar(String name) {
        MainActivity_ main = openHome("Lakeside Academy");
        openMenu(main, "Calendar");
        waitFor(() -> current(main) instanceof CalendarsFragment_);
        RecyclerView calendars = main.findViewById(R.id.genericRecyclerView);
        waitFor(() -> hasRow(calendars, name));
        tap(row(calendars, name));
        waitForEvents(main);
        return main;
    }

    /**
     * Until the events screen has set up its two tabs, which it does a moment after it opens.
     * (Robolectric's TabHost keeps its tabs to itself, not in the TabWidget.)
     */
    private static void waitForEvents(MainActivity_ main) {
        // The list tab's spec appears only once the tabs are set up; the parenthesized note above
        // explains why the shadow is asked rather than the TabWidget.
        waitFor(() -> current(main) instanceof EventsFragment_
                && shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("Event_Tab_List") != null);
    }

    private static void showList(MainActivity_ main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> true);
    }

    /** The event list's rows, top to bottom: a day's header, then its events' names. */
    private static List<String> listRows(MainActivity_ main) {
        showList(main);
        RecyclerView list = main.findViewById(R.id.eventsListView);
        // Waits until the adapter has items and the list has laid out at least one child.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        TreeMap<Integer, String> rows = new TreeMap<>();
        // Each pass records the visible rows by adapter position and scrolls 300 px, stopping once
        // every item has been seen or after 20 passes. Rows seen twice overwrite the same key, so
        // with 7 items the map ends with exactly 7 entries in position order.
        for (int pass = 0; pass < 20 && rows.size() < list.getAdapter().getItemCount(); pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                SiaCell cell = (SiaCell) list.getChildAt(i);
                // A row showing its center text is read from that view; otherwise the body header
                // is read.
                TextView text = cell.getCenterTV().isShown() ? cell.getCenterTV() : cell.getBodyHeaderTV();
                rows.put(list.getChildAdapterPosition(cell), text.getText().toString());
            }
            list.scrollBy(0, 300);
            waitFor(() -> true);
        }
        return new ArrayList<>(rows.values());
    }
}
