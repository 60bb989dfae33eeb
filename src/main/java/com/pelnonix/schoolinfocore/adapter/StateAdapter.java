/*
 * Fills a spinner with State rows. getView and getDropDownView both go through one private helper,
 * differing only in the text colour they pass. The helper inflates the given layout once per row,
 * hides its flag image, and stores the looked-up views in a ViewHolder tag for reuse. The theme
 * service is fetched once in the constructor, but the navbar colour is read from the current theme
 * on every closed-view bind.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.State;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import java.util.List;

/**
 * Binds states to the same row as CountryAdapter, showing only the name: states have no flag.
 * The closed view takes the navbar text colour and the drop-down rows are black.
 */
public class StateAdapter extends ArrayAdapter<State> {
    private final int resource;
    private final AppThemeService appThemeService;

    public StateAdapter(@NonNull Context context, int resource, @NonNull List<State> objects) {
        super(context, resource, objects);

        // Kept because the helper inflates it itself; the layout must contain views with ids
        // countryFlag and countryName.
        this.resource = resource;
        appThemeService = AppThemeService_.getInstance_(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, appThemeService.getCurrentAppTheme().getNavbarTextColor());
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, Color.BLACK);
    }

    private View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent, int textColor) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.flagView = convertView.findViewById(R.id.countryFlag);
            viewHolder.nameView = convertView.findViewById(R.id.countryName);
            // Hidden only at inflation; nothing shows it again, so recycled rows stay flag-free.
            viewHolder.flagView.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, not only at inflation, so a reused row never keeps a colour from an
        // earlier bind.
        viewHolder.nameView.setTextColor(textColor);

        State state = getItem(position);
        // With a null item the name text is left as it was on the reused row.
        if (state != null) {
            viewHolder.nameView.setText(state.getName());
        }

        return convertView;
    }

    /**
     * Kept as the row's tag so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        private ImageView flagView;
        private TextView nameView;
    }
}
