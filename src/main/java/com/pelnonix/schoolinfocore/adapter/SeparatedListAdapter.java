package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * ListView adapter made of sections. Each section is a header row with its title, followed by the
 * rows of the section's own adapter. Headers can't be clicked. getItem returns the title for a
 * header and the section adapter's item otherwise.
 */
@EBean
public class SeparatedListAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    /**
     * One title per section, in section order; draws the header rows.
     */
    protected ArrayAdapter<String> headers;

    private final List<Adapter> sections = new ArrayList<>();

    @AfterInject
    protected void afterInject() {
        headers = new ArrayAdapter<>(context, R.layout.item_separated_list_header, R.id.separatedListHeaderTitle);
    }

    /**
     * A null title gives an empty header row, which still separates the section from the one
     * above it.
     */
    public void addSection(String title, Adapter adapter) {
        headers.add(title == null ? "" : title);
        sections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One header row per section plus the section's rows.
        int total = 0;
        for (Adapter adapter : sections) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headers.getItem(i);
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    /**
     * Item rows keep their section adapter's view types; headers take the type after the largest
     * of those.
     */
    @Override
    public int getViewTypeCount() {
        return getHeaderViewType() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return getHeaderViewType();
            }
            if (position < size) {
                return adapter.getItemViewType(position - 1);
            }

            position -= size;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    private int getHeaderViewType() {
        int maxTypes = 1;
        for (Adapter adapter : sections) {
            maxTypes = Math.max(maxTypes, adapter.getViewTypeCount());
        }
        return maxTypes;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != getHeaderViewType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headers.getView(i, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
        }
        return null;
    }
}
