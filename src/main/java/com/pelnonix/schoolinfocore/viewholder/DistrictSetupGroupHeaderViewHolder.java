package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;

/**
 * Sticky header row (layout district_organization_group_header) above each class of organizations
 * in district setup, drawn in the navbar colours.
 */
public class DistrictSetupGroupHeaderViewHolder extends SiaViewHolder {

    private final TextView title;

    public DistrictSetupGroupHeaderViewHolder(@NonNull View itemView, int backgroundColor, int textColor) {
        super(itemView);
        // The header layout is the TextView itself.
        title = (TextView) itemView;

        itemView.setBackgroundColor(backgroundColor);
        title.setTextColor(textColor);
    }

    public void bind(DistrictSetupGroupHeader header) {
        title.setText(header.getTitle());
    }
}
