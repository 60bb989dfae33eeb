/*
 * Supplies Country rows, a flag image beside a name, to an ArrayAdapter-based list. getView and
 * getDropDownView differ only in text color: the closed view uses the navbar text color of the
 * current app theme, and the dropdown always uses black. Both feed the private four-argument
 * getView. It inflates list_item_country only when no view is recycled and keeps the two child
 * views in a ViewHolder tag so recycled rows skip the lookups.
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
import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {
    private AppThemeService appThemeService;

    public CountryAdapter(@NonNull Context context, int resource, @NonNull List<Country> objects) {
        super(context, resource, objects);

        // The service is fetched once here, but the theme is read on every getView call, so a
        // theme change shows up the next time rows are bound.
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

        if (null == convertView){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_country, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.flagView = convertView.findViewById(R.id.countryFlag);
            viewHolder.nameView = convertView.findViewById(R.id.countryName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The color is applied before the null check, so a recycled view always gets the color for
        // the current mode; when getItem returns null, the name and flag of the previous item stay
        // on the row.
        viewHolder.nameView.setTextColor(textColor);

        Country country = getItem(position);

        if (null != country) {
            viewHolder.nameView.setText(country.getName());

            // The flag URL is made absolute first, and the two callbacks set the flag view visible
            // and gone respectively.
            SiaGlide.load(getContext(), viewHolder.flagView, UrlUtils.getAbsoluteUrl(country.getFlagUrl()), true, () -> viewHolder.flagView.setVisibility(View.VISIBLE), () -> viewHolder.flagView.setVisibility(View.GONE));
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView flagView;
        private TextView nameView;
    }

}
