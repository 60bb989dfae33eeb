/*
 * Shows one portal app as a row with an icon, a name and a switch that records whether the app is
 * chosen, and writes that choice back into the PortalAppModel. The switch itself takes no touches;
 * tapping the row toggles it. The exception is the primary site for a signed-in user, which is
 * locked on.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

public class DistrictSetupItemViewHolder extends SiaViewHolder {
    private Switch selectedSwitch;
    private ImageView icon;
    private TextView name;

    public DistrictSetupItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.orgIcon);
        name = itemView.findViewById(R.id.orgName);
        selectedSwitch = itemView.findViewById(R.id.orgSwitch);
    }

    public void bind(final PortalAppModel portalAppModel, boolean isSignedIn){
        SiaGlide.load(
                icon.getContext(),
                icon, UrlUtils.getFileResourceUrl(portalAppModel.getLogoId()));
        name.setText(portalAppModel.getName());
        // Only row taps can change the switch, which keeps the switch and the model's selected
        // flag changing together.
        selectedSwitch.setClickable(false);

        if(portalAppModel.isPrimarySite() && isSignedIn){
            selectedSwitch.setEnabled(false);
            selectedSwitch.setChecked(true);
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
            // The model is also marked selected here, so a locked primary site counts as chosen
            // even if it was unselected before.
            portalAppModel.setSelected(true);
        }else {
            selectedSwitch.setEnabled(true);
            selectedSwitch.setChecked(portalAppModel.isSelected());

            itemView.setClickable(true);
            itemView.setOnClickListener(v -> {
                // The switch is flipped first, and its new state is then copied into the model.
                selectedSwitch.setChecked(!selectedSwitch.isChecked());
                portalAppModel.setSelected(selectedSwitch.isChecked());
            });
        }
    }
}
