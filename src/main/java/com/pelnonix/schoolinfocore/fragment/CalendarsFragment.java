/*
 * Shows a list of calendars through CalendarAdapter and routes each tap. A leaf or all-events
 * calendar opens its alternate web page if it has one, or otherwise an events screen. A calendar
 * with children opens another CalendarsFragment scoped to it, and an event opens its details. The
 * parent calendar must be set before the after-inject hook runs, since that hook passes it to the
 * adapter. When loading finishes, a top-level list holding exactly one leaf calendar jumps
 * straight to its events with no back-stack entry; any other result enables the filter. Progress
 * is shown after injection and hidden once loading completes.
 */
package com.pelnonix.schoolinfocore.fragment;

import androidx.fragment.app.FragmentTransaction;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.CalendarAdapter;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class CalendarsFragment extends OfflineFragmentBase {

    @Bean
    protected CalendarAdapter calendarAdapter;

    private String fragmentTitle = null;

    /**
     * Null means this is the top-level list, which is the only case where the single-calendar
     * shortcut can apply.
     */
    private CalendarDataNode parentCalendar;
    /**
     * Set in the load callback and read by openEventsFragment to decide whether the events
     * transaction goes on the back stack.
     */
    private boolean singleCalendar = false;

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    /**
     * Takes effect only if called before afterInjectCalendarsFragment runs during onCreate,
     * because that hook is where the adapter receives it; callers set it on the built instance
     * before opening it.
     */
    public void setParentCalendar(CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    @AfterInject
    protected void afterInjectCalendarsFragment(){
        // The progress shown here is hidden only by the load-completion callback that
        // afterViewsCalendarsFragment passes to initAdapter.
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        if(this.parentCalendar != null)
            calendarAdapter.setParentCalendar(parentCalendar);
    }

    @AfterViews
    protected void afterViewsCalendarsFragment(){
        calendarAdapter.setSiaCellClickListener(($event, $view) -> {
            DataNode dataItem = (DataNode) $event;
            if(dataItem instanceof CalendarDataNode){
                CalendarDataNode calendar = (CalendarDataNode)dataItem;

                // Taps on empty calendar entries do nothing.
                if(calendar.isEmpty())
                    return;

                // A non-empty alternate web URL wins over the events list: a leaf calendar with
                // one opens WebFragment titled with the calendar name, and one without it opens
                // EventsFragment.
                if(calendar.isLeaf() || calendar.isAllEventsCalendar()){
                    if(!StringUtils.isNullOrEmpty(calendar.getAlternateWeb())){
                        WebFragment.openUrl(mainActivity, calendar.getName(), calendar.getAlternateWeb());
                        return;
                    }
                    else
                        openEventsFragment(calendar);

                    return;
                }
                else{
                    // Drill down by pushing a new instance of this fragment, scoped to the tapped
                    // calendar and titled with its name.
                    CalendarsFragment newFragment = CalendarsFragment_.builder().build();
                    newFragment.setFragmentTitle(calendar.getName());
                    newFragment.setParentCalendar(calendar);

                    mainActivity.openFragment(newFragment, true);
                }
            }else if (dataItem instanceof EventDataNode) {
                EventDataNode eventNode = (EventDataNode) dataItem;

                if (eventNode.isEmpty())
                    return;

                EventDetailsFragment fragment = EventDetailsFragment_.builder().build();
                fragment.setEvent(eventNode);

                mainActivity.openFragment(fragment, true);
            }
        });

        calendarAdapter.initAdapter(recyclerView, () ->{

            // Example: with no parent, one loaded item that is a leaf gives singleCalendar true
            // and opens its events directly. Two items, or a single non-leaf item, fall through to
            // enableFilter.
            if(this.parentCalendar == null && this.calendarAdapter.getItemCount() == 1) {
                CalendarDataNode dataItem = this.calendarAdapter.getItem(0);
                if(dataItem != null && dataItem.isLeaf())
                    singleCalendar = true;
            }

            if(singleCalendar){
                openEventsFragment(this.calendarAdapter.getItem(0));
            }
            else
                this.enableFilter(calendarAdapter);

            // Hides the progress shown after injection, on both branches.
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        });

        calendarAdapter.loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!StringUtils.isNullOrEmpty(this.fragmentTitle))
            setToolBarTitle(this.fragmentTitle);

        // Re-applies the filter on every resume, for example when returning from a pushed calendar
        // or event screen.
        if(calendarAdapter != null)
            enableFilter(calendarAdapter);

        // Marks calendars as seen for the current organization; onDestroy records the same thing
        // again.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.CALENDARS);
    }

    private void openEventsFragment(CalendarDataNode nodeClicked){

        EventsFragment eventsFragment = EventsFragment_.builder().build();
        eventsFragment.setFragmentTitle(nodeClicked.getName());
        eventsFragment.setParentCalendar(nodeClicked);

        // Builds the transaction directly rather than using mainActivity.openFragment, so the
        // slide animations and the back-stack choice can be set.
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right );

        // Normally pushes an entry named "Calendar_" plus the node id, so Back returns to this
        // list. For the single-calendar shortcut the list is replaced without an entry, so it is
        // never a Back destination.
        if(!singleCalendar)
            ft.addToBackStack("Calendar_" + nodeClicked.getNodeId());
        else
            ft.disallowAddToBackStack();

        ft.replace(R.id.container, eventsFragment);
        ft.commit();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The adapter is released only if injection ever ran.
        if(calendarAdapter != null)
            calendarAdapter.onDestroy();

        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.CALENDARS);
    }
}
