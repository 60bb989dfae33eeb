/*
 * Feeds DrawerItem rows to a list view through BaseAdapter, reusing a recycled DrawerItemView when
 * one is given and building a new one with the root context otherwise.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.view.DrawerItemView;
import com.pelnonix.schoolinfocore.view.DrawerItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The rows of one navigation drawer section, each drawn by a DrawerItemView.
 */
@EBean
public class MenuItemAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    private List<DrawerItem> items = new ArrayList<>();

    public void setItems(List<DrawerItem> items) {
        // The list is kept, not copied, so changes made to it later show up on the next notify;
        // null becomes an empty list.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when setItems changes
        // the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemView itemView;
        if (convertView instanceof DrawerItemView) {
            itemView = (DrawerItemView) convertView;
        } else {
            itemView = DrawerItemView_.build(context);
        }

        // Bound on every call, because a recycled view still shows its previous item.
        itemView.bind(getItem(position));
        return itemView;
    }
}
