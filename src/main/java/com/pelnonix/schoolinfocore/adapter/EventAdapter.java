package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;

import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.joda.time.DateTime;

/**
 * The events of the day picked in the events calendar, earliest first. The screen hands in the
 * day's events; an empty day shows the empty view given to initAdapter.
 */
@EBean
public class EventAdapter extends SiaCellAdapter<EventDataNode> {

    /**
     * Orders by start time; events without a start go last.
     */
    private final Comparator<DataNode> startComparator = (lhs, rhs) -> {
        DateTime lhsStart = ((EventDataNode) lhs).getStart();
        DateTime rhsStart = ((EventDataNode) rhs).getStart();

        if (lhsStart == null || rhsStart == null) {
            return lhsStart == null ? (rhsStart == null ? 0 : 1) : -1;
        }
        return lhsStart.compareTo(rhsStart);
    };

    @Override
    public Comparator<DataNode> getDataNodeComparator() {
        return startComparator;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<EventDataNode> oldItems, List<EventDataNode> newItems) {
        return new DataNodeDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<EventDataNode> getParameterClass() {
        return EventDataNode.class;
    }
}
