package com.pelnonix.schoolinfocore.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.pelnonix.schoolinfocore.animation.AnimationHelper;

/**
 * Grid that shows exactly columns x rows tiles and sizes them to fill its own area, so a page of
 * the menu never scrolls. Set the columns, rows, spacing and adapter, then call update. Item
 * clicks play the click animation before they reach the listener.
 */
public class SiaFitGridView extends GridView implements AdapterView.OnItemClickListener {

    private int columns = 1;
    private int rows = 1;
    private int spacing;

    private BaseAdapter siaGridAdapter;

    private AdapterView.OnItemClickListener itemClickListener;

    public SiaFitGridView(Context context) {
        super(context);
        init();
    }

    public SiaFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SiaFitGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnItemClickListener(this);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Values below 1 are treated as 1.
     */
    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    public void setRows(int rows) {
        this.rows = Math.max(1, rows);
    }

    /**
     * In pixels; used between tiles and around the grid.
     */
    public void setSpacing(int spacing) {
        this.spacing = Math.max(0, spacing);
    }

    public void setSiaGridAdapter(BaseAdapter siaGridAdapter) {
        this.siaGridAdapter = siaGridAdapter;
    }

    /**
     * Applies the columns, spacing and adapter. Tile sizes follow the grid's size, so they are
     * worked out again whenever it changes.
     */
    public void update() {
        setNumColumns(columns);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);

        if (siaGridAdapter != null) {
            setAdapter(new FitAdapter(siaGridAdapter));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Posted, because the size changes in the middle of a layout pass and the tiles can only be
        // laid out again after it.
        if (getAdapter() instanceof FitAdapter) {
            final FitAdapter fitAdapter = (FitAdapter) getAdapter();
            post(fitAdapter::notifyDataSetChanged);
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AnimationHelper.animateClick(view, () -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    private int getTileWidth() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1);
        return Math.max(0, available / columns);
    }

    private int getTileHeight() {
        int available = getHeight() - getPaddingTop() - getPaddingBottom() - spacing * (rows - 1);
        return Math.max(0, available / rows);
    }

    /**
     * Passes the tiles of the caller's adapter through and gives each the size of one cell.
     * Before the grid has been measured the tiles keep their own height.
     */
    private class FitAdapter extends BaseAdapter {

        private final BaseAdapter source;

        FitAdapter(BaseAdapter source) {
            this.source = source;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            source.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            source.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return source.getCount();
        }

        @Override
        public Object getItem(int position) {
            return source.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return source.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = source.getView(position, convertView, parent);

            int height = getHeight() > 0 ? getTileHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            int width = getWidth() > 0 ? getTileWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(new AbsListView.LayoutParams(width, height));

            return view;
        }
    }
}
