package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.EventListGroupItem;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The upcoming events as one list grouped by day: a sticky header with the date, then that day's
 * events in start order. The search filter keeps the events that match and the headers of their
 * days.
 */
@EBean
public class GroupedEventAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements StickyHeaderHandler, Filterable {

    @RootContext
    protected Context context;

    /**
     * Every event handed in, in start order; the filter works on this list.
     */
    private List<EventDataNode> events = new ArrayList<>();

    /**
     * Headers and event rows as shown.
     */
    private final List<ISiaCellModel> rows = new ArrayList<>();

    private ISiaCellClickListener siaCellClickListener;

    private final Filter filter = new EventFilter();

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    /**
     * Replaces the events. An empty or null list shows the empty view. The ready callback given
     * to initAdapter runs afterwards.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshItems(List<EventDataNode> items) {
        events = items == null ? new ArrayList<>() : new ArrayList<>(items);
        Collections.sort(events, (lhs, rhs) -> getDay(lhs).compareTo(getDay(rhs)) != 0
                ? getDay(lhs).compareTo(getDay(rhs))
                : compareStart(lhs, rhs));

        showRows(events);

        if (onAdapterReadyCallback != null) {
            onAdapterReadyCallback.run();
        }
    }

    /**
     * Counts the events only, not the day headers.
     */
    public int countAllItems() {
        return events.size();
    }

    private void showRows(List<EventDataNode> shownEvents) {
        rows.clear();

        LocalDate currentDay = null;
        for (EventDataNode event : shownEvents) {
            LocalDate day = getDay(event);
            if (!day.equals(currentDay)) {
                currentDay = day;
                rows.add(new DayHeader(formatDay(event)));
            }
            rows.add(new EventListGroupItem(event));
        }

        notifyDataSetChanged();

        if (emptyView != null && recyclerView != null) {
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * An event is listed under the day it starts, or the day it ends when it has no start.
     */
    private static LocalDate getDay(EventDataNode event) {
        DateTime date = event.getStart() != null ? event.getStart() : event.getEnd();
        return date != null ? date.toLocalDate() : new LocalDate(0);
    }

    private static int compareStart(EventDataNode lhs, EventDataNode rhs) {
        if (lhs.getStart() == null || rhs.getStart() == null) {
            return lhs.getStart() == null ? (rhs.getStart() == null ? 0 : 1) : -1;
        }
        return lhs.getStart().compareTo(rhs.getStart());
    }

    /**
     * Weekday and full date in the device's language, for example "Monday, March 4, 2024".
     */
    private String formatDay(EventDataNode event) {
        DateTime date = event.getStart() != null ? event.getStart() : event.getEnd();
        if (date == null) {
            return "";
        }
        return DateUtils.formatDateTime(context, date.getMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    @Override
    public List<?> getAdapterData() {
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        ISiaCellModel row = rows.get(position);

        // Headers stick to the top while their day scrolls, so they are not animated in.
        holder.setDisableAnimation(row instanceof DayHeader);

        if (holder instanceof SiaCellViewHolder) {
            SiaCellViewHolder cellHolder = (SiaCellViewHolder) holder;

            if (row instanceof DayHeader) {
                // Headers can't be tapped. A holder that showed an event before still has that
                // event's click listener, which is removed here.
                cellHolder.getSiaCell().setOnClickListener(null);
                cellHolder.getSiaCell().setClickable(false);
                cellHolder.bind(row, null, null);
            } else {
                cellHolder.bind(row, siaCellClickListener, null);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull SiaViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof SiaCellViewHolder) {
            ((SiaCellViewHolder) holder).recycle();
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Matching uses the lowercased, trimmed text; an empty text shows every event again.
     */
    private class EventFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().toLowerCase().trim();
            List<EventDataNode> source = new ArrayList<>(events);
            List<EventDataNode> matches = new ArrayList<>();

            if (StringUtils.isNullOrEmpty(text)) {
                matches = source;
            } else {
                for (EventDataNode event : source) {
                    if (event.matchesFilter(text)) {
                        matches.add(event);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            animationAdapter.setEnableAnimation(false);
            showRows((List<EventDataNode>) results.values);

            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Date row above each day's events; StickyLayoutManager pins it while its day scrolls.
     */
    public static class DayHeader implements ISiaCellModel {

        private final String title;

        public DayHeader(String title) {
            this.title = title;
        }

        @Override
        public void bindToSIACell(SiaCell cell) {
            cell.setCenterText(title, Typeface.BOLD);
        }

        @Override
        public boolean matchesFilter(String filter) {
            return false;
        }
    }
}
