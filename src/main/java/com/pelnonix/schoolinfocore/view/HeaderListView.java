package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for lists made of section headers and rows, such as the navigation drawer. Headers are
 * disabled adapter entries, so keyboard and d-pad moves skip them and land on the next row.
 */
public class HeaderListView extends ListView {

    public HeaderListView(Context context) {
        super(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A selection that falls on a header row moves to the first row after it. setSelection goes
     * through here as well.
     */
    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(nextEnabledPosition(position), y);
    }

    private int nextEnabledPosition(int position) {
        if (getAdapter() == null) {
            return position;
        }

        int count = getAdapter().getCount();
        int candidate = position;
        while (candidate >= 0 && candidate < count && !getAdapter().isEnabled(candidate)) {
            candidate++;
        }

        return candidate < count ? candidate : position;
    }
}
