/*
 * Fills one row in a list of districts and groups with a logo loaded through SiaGlide and a name,
 * and forwards debounced taps and long presses to the given listeners. A group row uses its class
 * logo and class name, and drops the logo from the layout when it has none. Any other row always
 * shows the district logo and name. In both cases the file host for the logo is picked from the
 * model's country.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILongClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import me.grantland.widget.AutofitTextView;

public class DistrictOrganizationViewHolder extends SiaViewHolder {

    private ImageView logo;
    private AutofitTextView name;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime, kept per holder across
     * rebinds.
     */
    private long lastClickTimestamp = 0;

    public DistrictOrganizationViewHolder(View itemView) {
        super(itemView);
        logo = (ImageView) itemView.findViewById(R.id.districtOrgLogo);
        name = (AutofitTextView) itemView.findViewById(R.id.districtOrgName);
    }

    public void bind(final DistrictOrganizationModel districtOrganizationModel,
                     final IClickListener<DistrictOrganizationModel> clickListener,
                     final ILongClickListener<DistrictOrganizationModel> longClickListener){

        if(districtOrganizationModel.isGroup()) {
            // GONE takes the logo out of the layout. Every other branch sets VISIBLE again,
            // because a reused row may have been hidden here.
            if (StringUtils.isNullOrEmpty(districtOrganizationModel.getClassLogo()))
                logo.setVisibility(View.GONE);
            else {
                logo.setVisibility(View.VISIBLE);

                // The country is compared case-insensitively with canada, so Canada or CANADA pick
                // the Canadian host. A null or any other country uses the other host.
                String urlServer = districtOrganizationModel.getCountry() != null && districtOrganizationModel.getCountry().toLowerCase().equals("canada")
                        ? "https://files-ca.example" : "https://files-us.example";

                SiaGlide.load(
                        logo.getContext(),
                        logo,
                        R.drawable.sia_logo,
                        UrlUtils.getFileResourceUrl(urlServer, districtOrganizationModel.getClassLogo()));
            }

            name.setText(districtOrganizationModel.getClassName());
        }
        else {
            // Rows that are not groups always show the logo. The URL is built from the chosen host
            // and getLogoId, even when that id is empty.
            logo.setVisibility(View.VISIBLE);

            String urlServer = districtOrganizationModel.getCountry() != null && districtOrganizationModel.getCountry().toLowerCase().equals("canada")
                    ? "https://files-ca.example" : "https://files-us.example";

            SiaGlide.load(logo.getContext(),
                    logo,
                    R.drawable.sia_logo,
                    UrlUtils.getFileResourceUrl(urlServer, districtOrganizationModel.getLogoId()));

            name.setText(districtOrganizationModel.getName());
        }

        if(clickListener != null){
            itemView.setClickable(true);
            itemView.setOnClickListener(view -> {
                // A tap sooner than AppConfig.CLICK_THRESHOLD after the last accepted one is
                // ignored. The listener call is passed to AnimationHelper.animateClick as its
                // callback.
                if ((SystemClock.elapsedRealtime() - lastClickTimestamp < AppConfig.CLICK_THRESHOLD)) return;
                lastClickTimestamp = SystemClock.elapsedRealtime();

                AnimationHelper.animateClick(itemView, () -> clickListener.onClick(districtOrganizationModel));
            });
        }
        if(longClickListener != null){
            itemView.setOnLongClickListener(view -> longClickListener.onLongClick(districtOrganizationModel));
        }
    }
}
