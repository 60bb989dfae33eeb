package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * A calendar with its events, or a group of calendars. The all-events calendar holds the events of
 * every calendar. alternateWeb, when set, is a web page shown instead of the events.
 */
public class CalendarDataNode extends DataNode {
    private String name;
    private String iCalUrl;
    private String alternateWeb;
    private boolean allEventsCalendar;
    private List<EventDataNode> events;
    private List<CalendarDataNode> children;

    public String getName() {
        return name;
    }

    public String getICalUrl() {
        return iCalUrl;
    }

    public String getAlternateWeb() {
        return alternateWeb;
    }

    public boolean isAllEventsCalendar() {
        return allEventsCalendar;
    }

    public List<EventDataNode> getEvents() {
        return events;
    }

    @Override
    public List<CalendarDataNode> getChildren() {
        return children;
    }

    /**
     * Events that take place on the given day, in the device's time zone: an event is listed on
     * every day from its start to its end. An event without a start is never listed. Returns an
     * empty list, never null.
     */
    public List<EventDataNode> getEventsAt(DateTime day) {
        List<EventDataNode> result = new ArrayList<>();
        if (events == null || day == null) {
            return result;
        }
        LocalDate date = new LocalDate(day, DateTimeZone.getDefault());
        for (EventDataNode event : events) {
            if (event.getStart() == null) {
                continue;
            }
            LocalDate start = new LocalDate(event.getStart(), DateTimeZone.getDefault());
            LocalDate end = event.getEnd() != null ? new LocalDate(event.getEnd(), DateTimeZone.getDefault()) : start;
            if (!date.isBefore(start) && !date.isAfter(end)) {
                result.add(event);
            }
        }
        return result;
    }

    public boolean hasEventsAt(DateTime day) {
        return getEventsAt(day).size() > 0;
    }

    /**
     * The event that starts first from now on, or null when none is left.
     */
    public EventDataNode getNextEvent() {
        if (events == null) {
            return null;
        }
        EventDataNode next = null;
        for (EventDataNode event : events) {
            if (event.getStart() == null || event.getStart().isBeforeNow()) {
                continue;
            }
            if (next == null || event.getStart().isBefore(next.getStart())) {
                next = event;
            }
        }
        return next;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        cell.setCenterText(name);
        cell.showNavigationArrow();
    }

    /**
     * Lists are sorted by name.
     */
    @Override
    public String getSortProperty() {
        return name;
    }
}
