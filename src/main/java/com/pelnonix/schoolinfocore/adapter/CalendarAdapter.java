package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the organization's calendars as SiaCells: the top level, or the children of the parent node
 * when one is set. Registers on the Bus when constructed and shows the new content when
 * CalendarsChangedEvent arrives; onDestroy must be called so it unregisters.
 */
@EBean
public class CalendarAdapter extends SiaCellAdapter<CalendarDataNode> {

    public CalendarAdapter() {
        Bus.register(this);
    }

    /**
     * The calendar whose sub-calendars are listed; without one the top-level calendars are shown.
     */
    public void setParentCalendar(CalendarDataNode parentCalendar) {
        setParentNode(parentCalendar);
    }

    /**
     * The handler name is the one SiaEventBusIndex lists for this class.
     */
    @Subscribe
    public void onCalendarsUpdated(final CalendarsChangedEvent event) {
        // Reaches the UI thread through the refreshItems override in the generated subclass. With
        // a parent node, the parent is looked up again in the new tree.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<CalendarDataNode> oldItems, List<CalendarDataNode> newItems) {
        return new DataNodeDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<CalendarDataNode> getParameterClass() {
        return CalendarDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
