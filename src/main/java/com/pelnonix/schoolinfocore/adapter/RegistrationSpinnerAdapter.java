/*
 * Array adapter for registration spinners over SimpleListItem values. The closed spinner and its
 * dropdown rows share one inflating method and differ only in text color and padding. On
 * construction, the item with id -1 (a "no choice" entry) is moved to the top of the caller's
 * list. Rows reuse recycled views through a tag-held ViewHolder.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.SimpleListItem;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.DisplayUtils;

import java.util.List;

public class RegistrationSpinnerAdapter<T extends SimpleListItem> extends ArrayAdapter<T> {

    private AppThemeService appThemeService;

    public RegistrationSpinnerAdapter(@NonNull Context context, @NonNull List<T> objects) {
        // Resource id 0 is passed because rows are inflated by the private getView, not by
        // ArrayAdapter's default layout.
        super(context, 0, objects);
        // Reorders the caller's list in place, after it has been given to the adapter.
        sortItems(objects);
        appThemeService = AppThemeService_.getInstance_(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The closed spinner uses the current theme's navbar text color and 8dp padding, so it
        // matches the themed bar around it.
        return getView(position, convertView, parent, appThemeService.getCurrentAppTheme().getNavbarTextColor(),
                DisplayUtils.dpToPx(8, getContext()));
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Dropdown rows use black text and a larger 12dp padding, whatever the theme.
        return getView(position, convertView, parent, Color.BLACK, DisplayUtils.dpToPx(12, getContext()));
    }

    private View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent, int textColor, int padding) {

        ViewHolder holder;
        // Only a newly inflated row gets a ViewHolder. Recycled rows reuse the holder stored in
        // their tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_register_dropdown, parent, false);

            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.registerDropdownItemText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Color and padding are set on every bind because a recycled view may come from the other
        // mode, closed or dropdown.
        holder.textView.setTextColor(textColor);
        holder.textView.setPadding(padding, padding, padding, padding);

        // Sets name
        SimpleListItem listItem = getItem(position);
        if (listItem != null) {
            holder.textView.setText(listItem.getName());
        }

        return convertView;
    }


    private static class ViewHolder {
        private TextView textView;
    }

    // Moves the item with id -1 to the top of the list
    private void sortItems(List<T> items)
    {
        // Only the first item with id -1 is moved, and the other items keep their order. For
        // example, [A(3), None(-1), B(5)] becomes [None, A, B].
        SimpleListItem noChoiceItem = null;
        for (SimpleListItem item : items)
        {
            if (item.getId() == -1)
            {
                noChoiceItem = item;
                break;
            }
        }
        if (noChoiceItem != null)
        {
            items.remove(noChoiceItem);
            items.add(0, (T) noChoiceItem);
        }
    }
}
