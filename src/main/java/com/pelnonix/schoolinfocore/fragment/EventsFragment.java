/*
 * Shows one calendar's events in two tabs: a month grid with the chosen day's events, and a
 * searchable list of upcoming events. The calendar node and title are passed in through setters
 * before the views exist. Once views are bound, setup builds the tabs, the month grid and both
 * adapters, then fills the list on a background thread. The list adapter calls back into
 * enableFilter, which shows search only for long lists. Bus events let the fragment reopen itself
 * when calendars change and drop search focus on outside touches.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.roomorama.caldroid.CaldroidListener;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.EventAdapter;
import com.pelnonix.schoolinfocore.adapter.GroupedEventAdapter;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.TouchOutsideOfEditTextEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.EventListGroupItem;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TabUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AnimatedTabHostListener;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_events)
public class EventsFragment extends ContentFragmentBase implements TabHost.OnTabChangeListener {

    /**
     * Child month-grid fragment created in setup; the listener and highlightEvents work on it.
     */
    private SiaCaldroidFragment caldroidFragment;
    /**
     * Day whose events the calendar tab shows: today if it has events, else the next event's
     * start, else today. Tapping a day in the grid updates it.
     */
    private DateTime selectedDate;

    /**
     * Toolbar title applied in onResume when not null or empty.
     */
    private String fragmentTitle = null;

    @ViewById(R.id.eventsRoot)
    protected LinearLayout eventsRoot;

    private TabHost eventTabHost;

    /**
     * Calendar whose events are shown. setup, highlightEvents and presentSelectedDayEvents read it
     * without a null check, so it must be set before setup runs.
     */
    private CalendarDataNode parentCalendar;

    @Bean
    protected FileService fileService;

    // tab view
    @Bean
    protected EventAdapter eventAdapter;

    @ViewById(R.id.selectedDateEvents)
    protected RecyclerView selectedDateEventsListView;

    @ViewById(R.id.selectedDateEmptyView)
    protected SiaShadowLayout selectedDateEmptyView;

    @Bean
    protected AppThemeService appThemeService;

    // list view
    @ViewById
    protected SearchView eventFilter;

    @ViewById
    protected SiaShadowLayout eventFilterContainer;

    @Bean
    protected SiaRecyclerViewFilterHandler filterHandler;

    @Bean
    protected GroupedEventAdapter eventListAdapter;

    @ViewById(R.id.eventsListView)
    protected RecyclerView eventsListView;

    @ViewById(R.id.eventsListEmptyView)
    protected SiaShadowLayout eventListEmptyView;

    /**
     * Stays true once the first view setup has been scheduled, so a later view creation on the
     * same instance sets up at once without the 600 ms delay.
     */
    private boolean openedBefore;

    /**
     * True only while the search box is shown; gates the outside-touch handler.
     */
    private boolean isFilterEnabled;
    /**
     * Last query typed into the search box, kept so onResume can apply it again.
     */
    private String currentFilterText;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    public void setFragmentTitle(final String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setParentCalendar(final CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    @AfterViews
    protected void afterViewsEventsFragment() {
        // The progress indicator stays shown until setup has run on either branch below.
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        appThemeService.setTheme(eventFilterContainer);
        appThemeService.setTheme(selectedDateEmptyView);
        appThemeService.setTheme(eventListEmptyView);
        // A divider is added only when the theme defines a separator color.
        if (organizationManager.getAppTheme().getListSeparatorColor() != null) {
            eventsListView.addItemDecoration(new SimpleDividerItemDecoration(mainActivity,
                    organizationManager.getAppTheme().getListSeparatorColor()));
        }

        appThemeService.setThemeForSearchView(eventFilter);

        if (openedBefore) {
            setup();
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        } else {
            openedBefore = true;
            EventsFragment fragment = this;
            // On the first opening, setup is deferred by 600 ms. The lambda captures the fragment
            // and reads its mainActivity when it fires, not when it is posted.
            new Handler().postDelayed(() -> {
                fragment.setup();
                ProgressIntentReceiver.broadcastProgressHideIntent(fragment.mainActivity);
            }, 600);
        }
    }

    /**
     * Called back by the list adapter after its items change. With fewer than 10 items, for
     * example 9, it only clears isFilterEnabled and never hides a container it showed earlier.
     * With 10 or more it expands the search view and attaches listeners. REUSE runs it straight
     * away when already on the UI thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void enableFilter() {
        if (paused) {
            return;
        }

        // Nothing is shown for short lists, and the outside-touch handler then does nothing.
        if (eventListAdapter == null || eventListAdapter.countAllItems() < 10) {
            isFilterEnabled = false;
            return;
        }

        isFilterEnabled = true;

        eventFilterContainer.setVisibility(View.VISIBLE);
        eventFilter.setActivated(true);
        eventFilter.onActionViewExpanded();
        eventFilter.setQueryHint(getString(R.string.search));
        eventFilter.setFocusable(true);
        eventFilter.setFocusableInTouchMode(true);
        eventFilter.setIconified(false);

        EventsFragment fragment = this;
        // The keyboard opens when the query gains focus. The null check covers focus callbacks
        // that arrive after the view reference is gone.
        eventFilter.setOnQueryTextFocusChangeListener((View v, boolean hasFocus) -> {
            if (fragment.eventFilter == null) {
                return;
            }

            if (hasFocus) {
                Utils.showKeyboard(mainActivity, v);
            } else {
                fragment.eventFilter.clearFocus();
            }
        });

        eventFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                EventsFragment.this.eventFilter.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Each keystroke is stored for onResume and sent to the adapter's filter, which
                // narrows the list.
                EventsFragment.this.currentFilterText = query;
                EventsFragment.this.eventListAdapter.getFilter().filter(query);
                return true;
            }
        });

        // The search view is left unfocused, so the keyboard does not pop up as soon as the search
        // appears.
        eventFilter.clearFocus();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void clearSearchFocus() {
        if (eventFilter == null || eventFilterContainer == null) {
            return;
        }

        eventFilter.clearFocus();
        eventFilterContainer.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here and unregistration in onPause mean bus events reach the fragment only
        // while it is resumed.
        Bus.register(this);

        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }

        // A saved query is applied again after 300 ms. Submitting it runs both the filter and the
        // submit handler, which clears focus.
        if (eventFilter != null && !StringUtils.isNullOrEmpty(currentFilterText)) {
            EventsFragment fragment = this;
            eventFilter.postDelayed(() -> {
                if (fragment.eventFilter == null) {
                    return;
                }

                fragment.eventFilter.setQuery(fragment.currentFilterText, true);
            }, 300);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        // The subscribe menu is inflated only when the calendar has an iCal address;
        // actionSubscribeSelected checks the same condition again.
        if (parentCalendar == null || StringUtils.isNullOrEmpty(parentCalendar.getICalUrl())) {
            return;
        }

        inflater.inflate(R.menu.events, menu);
    }

    /**
     * No thread mode is given here, so the node lookup runs on the posting thread and
     * onCalendarsChangedDone moves to the UI thread.
     */
    @Subscribe
    public void onCalendarsChanged(CalendarsChangedEvent event) {
        if (parentCalendar == null) {
            return;
        }

        // Finds the updated node with the same id among the changed calendars. A null result makes
        // onCalendarsChangedDone do nothing.
        onCalendarsChangedDone(DataNodeUtils.getDataNodeById(event.getItems(), parentCalendar.getNodeId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouchOutsideOfEditText(TouchOutsideOfEditTextEvent event) {
        if (!isFilterEnabled || eventFilter == null) {
            return;
        }

        // Compares the touch point with the search view's on-screen bounds. A touch inside keeps
        // focus; a touch anywhere else clears it and hides the keyboard.
        Rect outRect = new Rect();
        eventFilter.getGlobalVisibleRect(outRect);

        if (!outRect.contains(event.getX(), event.getY())) {
            eventFilter.clearFocus();
            Utils.hideKeyboard(mainActivity);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onCalendarsChangedDone(final CalendarDataNode calendar) {
        if (calendar != null) {
            // Opens a new instance of this fragment with the same title for the refreshed calendar
            // node, instead of rebinding this one.
            EventsFragment fragment = EventsFragment_.builder().title(title).build();
            fragment.setParentCalendar(calendar);
            Bus.post(new OpenFragmentEvent(fragment));
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setup() {
        // Returns early when the views are gone, for example when the delayed call fires after the
        // view was destroyed.
        if (eventsRoot == null) {
            return;
        }

        // tab view
        eventTabHost = (TabHost) eventsRoot.findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added to a TabHost found with findViewById.
        eventTabHost.setup();

        // calendar tab
        final String tabCalendar = "Event_Tab_Calendar";
        TabHost.TabSpec firstTabSpec = eventTabHost.newTabSpec(tabCalendar);

        TabWidget tabWidget = (TabWidget) eventTabHost.findViewById(android.R.id.tabs);
        appThemeService.setBottomBarBackground(tabWidget);

        firstTabSpec.setContent(R.id.tab_one_container);
        final Drawable calendarTabDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bb_calendar);
        ImageUtils.setColorFilter(calendarTabDrawable, organizationManager.getAppTheme().getBottomBarTintColor());
        firstTabSpec.setIndicator("", calendarTabDrawable);
        eventTabHost.addTab(firstTabSpec);

        final String tabList = "Event_Tab_List";
        TabHost.TabSpec listTabSpec = eventTabHost.newTabSpec(tabList);
        listTabSpec.setContent(R.id.tab_two_container);
        final Drawable listTabDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bb_list);
        ImageUtils.setColorFilter(listTabDrawable, organizationManager.getAppTheme().getBottomBarTintColor());
        listTabSpec.setIndicator("", listTabDrawable);
        eventTabHost.addTab(listTabSpec);

        TabUtils.setTabColors(eventTabHost, organizationManager.getAppTheme());

        // see if there are events for today
        final DateTime today = DateTime.now();
        if (parentCalendar.hasEventsAt(today)) {
            selectedDate = today;
        } else {
            final EventDataNode firstEvent = parentCalendar.getNextEvent();
            if (firstEvent == null || firstEvent.getStart() == null) {
                selectedDate = today;
            } else {
                selectedDate = firstEvent.getStart();
            }
        }

        // event calendar
        caldroidFragment = new SiaCaldroidFragment();
        Bundle args = new Bundle();
        args.putBoolean("squareTextViewCell", false);
        if (FeatureChecker.calendarStartsOnMonday(mainActivity)) {
            // Value 2 is Monday in java.util.Calendar numbering, which Caldroid uses for its first
            // weekday; without it the grid keeps its default start day.
            args.putInt("startDayOfWeek", 2);
        }
        // Opens the grid on the month of selectedDate; Joda months run from 1 to 12.
        args.putInt("month", selectedDate.getMonthOfYear());
        args.putInt("year", selectedDate.getYear());
        caldroidFragment.setArguments(args);

        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(final Date date, final View view) {
                // Moves the grid to the tapped date, shows it as the only selected day, then loads
                // that day's events into the calendar tab's list.
                caldroidFragment.moveToDate(date);

                DateTime theDate = new DateTime(date.getTime());
                EventsFragment.this.selectedDate = theDate;
                caldroidFragment.clearSelectedDates();
                caldroidFragment.setSelectedDate(theDate.toDate());

                int selectedYear = theDate.getYear();
                int selectedMonth = theDate.getMonthOfYear();
                int selectedDay = theDate.getDayOfMonth();

                presentSelectedDayEvents(selectedYear, selectedMonth, selectedDay);
            }

            @Override
            public void onChangeMonth(final int month, final int year) {
                super.onChangeMonth(month, year);

                // Each time the visible month changes, its days with events are recolored.
                highlightEvents(year, month);
            }
        });

        final FragmentTransaction t = getChildFragmentManager()
                .beginTransaction();
        t.replace(R.id.caldroidFragment, caldroidFragment);
        // Allows state loss because setup may run after the 600 ms delay, when the activity state
        // could already be saved; a plain commit would then throw.
        t.commitAllowingStateLoss();

        // tab view
        final EventsFragment fragment = this;
        eventAdapter.setSiaCellClickListener((model, cell) -> {
            final EventDataNode selectedEvent = (EventDataNode) model;
            // Empty event nodes are ignored, so tapping them opens nothing.
            if (selectedEvent.isEmpty()) {
                return;
            }

            EventDetailsFragment frag = EventDetailsFragment_.builder().build();
            frag.setEvent(selectedEvent);
            fragment.mainActivity.openFragment(frag, true);
        });

        // list view
        eventListAdapter.setSiaCellClickListener((model, cell) -> {
            // Only event rows open the details screen; other item types in the grouped list are
            // ignored.
            if (model instanceof EventListGroupItem) {
                EventDataNode selectedEvent = ((EventListGroupItem) model).getEvent();
                if (selectedEvent.isEmpty()) {
                    return;
                }

                EventDetailsFragment frag = EventDetailsFragment_.builder().build();
                frag.setEvent(selectedEvent);
                fragment.mainActivity.openFragment(frag, true);
            }
        });

        StickyLayoutManager layoutManager = new StickyLayoutManager(mainActivity, eventListAdapter);

        // enableFilter shows the search once there are at least 10 items
        eventListAdapter.initAdapter(eventsListView, layoutManager, eventListEmptyView, this::enableFilter);
        eventAdapter.initAdapter(selectedDateEventsListView, selectedDateEmptyView);

        // finally select date
        caldroidFragment.setSelectedDate(selectedDate.toDate());
        presentSelectedDayEvents(selectedDate.getYear(),
                selectedDate.getMonthOfYear(),
                selectedDate.getDayOfMonth());
        // Restores the list tab if the user last left on it, and recolors the tabs for the new
        // current tab.
        if (preferencesManager.isEventListViewPreferred()) {
            eventTabHost.setCurrentTab(1);
            TabUtils.setTabColors(eventTabHost, organizationManager.getAppTheme());
        }

        // The listener is attached after the restore, so restoring the saved tab does not trigger
        // onTabChanged.
        eventTabHost.setOnTabChangedListener(new AnimatedTabHostListener(eventTabHost, this));

        initEventListData();
    }

    @Background
    protected void initEventListData() {
        if (parentCalendar == null) {
            return;
        }

        List<EventDataNode> filteredEvents = new ArrayList<>();

        List<EventDataNode> events = parentCalendar.getEvents();
        if (events == null) {
            return;
        }

        DateTime now = DateTime.now().withTimeAtStartOfDay();
        for (EventDataNode event : events) {
            DateTime eventEnd = event.getEnd() != null ? event.getEnd() : event.getStart();
            if (eventEnd != null && eventEnd.isAfter(now)) {
                filteredEvents.add(event);
            }
        }

        eventListAdapter.refreshItems(filteredEvents);
    }

    private void highlightEvents(final int year, final int month) {
        // Starts at the month's first day and stops on reaching the day after its last day. Only
        // the day of month is compared: if the last day is 30 June, lastPlusOne is 1 July, and the
        // loop stops once first also becomes day 1, after checking 30 June.
        DateTime first = Utils.getFirstDay(year, month);
        DateTime lastPlusOne = Utils.getLastDay(year, month).plusDays(1);
        do {
            List<EventDataNode> events = parentCalendar.getEventsAt(first);
            if (events != null && events.size() > 0) {
                // Days with at least one event get red text; days without events are not reset.
                caldroidFragment.setTextColorForDate(android.R.color.holo_red_dark, first.toDate());
            }

            first = first.plusDays(1);
        } while (lastPlusOne.getDayOfMonth() != first.getDayOfMonth());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void presentSelectedDayEvents(final int year, final int month, final int day) {
        if (paused) {
            return;
        }

        // Builds midnight of the given day as the lookup key; the month argument is 1 to 12, as
        // Joda expects.
        List<EventDataNode> events = parentCalendar.getEventsAt(new DateTime(year, month, day, 0, 0));

        // The grid is redrawn so the selection made before this call becomes visible.
        caldroidFragment.refreshView();
        eventAdapter.refreshItems(events);
    }

    /**
     * Handles the menu item the AndroidAnnotations naming rule links to this method, opening the
     * calendar's iCal file through FileService.
     */
    @OptionsItem
    protected void actionSubscribeSelected() {
        if (parentCalendar == null || StringUtils.isNullOrEmpty(parentCalendar.getICalUrl())) {
            return;
        }

        fileService.downloadAndOpenGeneralFile(parentCalendar.getICalUrl(), false);
    }

    @Override
    public void onTabChanged(final String s) {
        // The tab choice is saved so setup opens the same tab next time, and the tabs are
        // recolored for it.
        if ("Event_Tab_List".equals(s)) {
            preferencesManager.setEventListViewPreferred(true);
        } else {
            preferencesManager.setEventListViewPreferred(false);
        }

        TabUtils.setTabColors(eventTabHost, organizationManager.getAppTheme());
    }
}
