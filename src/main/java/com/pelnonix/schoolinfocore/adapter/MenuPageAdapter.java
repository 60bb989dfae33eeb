/*
 * Supplies the tiles for one grid page from a list of DrawerItem. setMenuItems swaps the list and
 * notifies the grid, which then calls getCount and getView for each cell. getView reuses a
 * recycled GridMenuItem when one is passed in, otherwise builds a new one, and binds the item with
 * the same padding on all four sides.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.view.GridMenuItem;
import com.pelnonix.schoolinfocore.view.GridMenuItem_;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu tiles of one page of the home screen's paged grid. SiaFitGridView sizes each tile to
 * its cell.
 */
public class MenuPageAdapter extends BaseAdapter {

    /**
     * Inner padding of a tile, in dp.
     */
    private static final int TILE_PADDING = 4;

    private final Context context;

    private List<DrawerItem> menuItems = new ArrayList<>();

    public MenuPageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null leaves the page empty.
     */
    public void setMenuItems(List<DrawerItem> menuItems) {
        // The caller's list is kept as is, so later edits to it reach the grid only after another
        // notify.
        this.menuItems = menuItems == null ? new ArrayList<>() : menuItems;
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
        // Ids are plain positions, so they change meaning whenever setMenuItems replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridMenuItem tile;
        // instanceof is false for null, so a cell's first request always builds a new tile.
        if (convertView instanceof GridMenuItem) {
            tile = (GridMenuItem) convertView;
        } else {
            tile = GridMenuItem_.build(context);
        }

        tile.bind(getItem(position), TILE_PADDING, TILE_PADDING, TILE_PADDING, TILE_PADDING);
        return tile;
    }
}
