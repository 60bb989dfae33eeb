package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider;
import com.pelnonix.schoolinfocore.view.GridMenuItem;
import com.pelnonix.schoolinfocore.view.GridMenuItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * All the home screen's menu tiles in one scrolling grid, for themes that use the vertical grid
 * menu. Tiles are square: as tall as the grid's columns are wide.
 */
@EBean
public class VerticalGridMenuAdapter extends BaseAdapter {

    /**
     * Inner padding of a tile, in dp.
     */
    private static final int TILE_PADDING = 4;

    @RootContext
    protected Context context;

    @Bean
    protected GridMenuItemProvider gridMenuItemProvider;

    private List<DrawerItem> menuItems = new ArrayList<>();

    /**
     * Takes the grid's items, in order, from the given settings.
     */
    public void setup(AppSettings appSettings) {
        List<DrawerItem> items = gridMenuItemProvider.getMenuItems(appSettings);
        menuItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridMenuItem tile;
        if (convertView instanceof GridMenuItem) {
            tile = (GridMenuItem) convertView;
        } else {
            tile = GridMenuItem_.build(context);
        }

        // Before the grid's first layout its column width is not known yet, and the tile keeps
        // its own height.
        int columnWidth = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                columnWidth > 0 ? columnWidth : ViewGroup.LayoutParams.WRAP_CONTENT));

        tile.bind(getItem(position), TILE_PADDING, TILE_PADDING, TILE_PADDING, TILE_PADDING);
        return tile;
    }
}
