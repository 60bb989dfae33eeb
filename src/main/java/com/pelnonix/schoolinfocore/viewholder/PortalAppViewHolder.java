/*
 * Fills one row of a portal app list with the app logo, name and a subtitle, and forwards
 * debounced taps to the given listener. The subtitle shows the distance when the list is sorted by
 * distance and a distance is known. Otherwise it shows the city and state.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import me.grantland.widget.AutofitTextView;

public class PortalAppViewHolder extends SiaViewHolder {

    private ImageView logo;
    private AutofitTextView name;
    private AutofitTextView info;
    private long lastClickTimestamp = 0;

    public PortalAppViewHolder(View itemView) {
        super(itemView);
        logo = (ImageView) itemView.findViewById(R.id.portalAppLogo);
        name = (AutofitTextView) itemView.findViewById(R.id.portalAppName);
        info = (AutofitTextView) itemView.findViewById(R.id.portalAppInfo);
    }

    public void bind(
            final PortalAppModel portalAppModel,
            boolean listSortedByDistance,
            final IClickListener<PortalAppModel> clickListener) {

        // The country match ignores case, so Canada selects the Canadian file host, and a null or
        // any other value uses the other host. The logo URL is built from that host and getLogoId.
        String urlServer = portalAppModel.getCountry() != null && portalAppModel.getCountry().toLowerCase().equals("canada")
                ? "https://files-ca.example" : "https://files-us.example";

        SiaGlide.load(logo.getContext(),
                logo,
                R.drawable.sia_logo,
                UrlUtils.getFileResourceUrl(urlServer, portalAppModel.getLogoId()));
        name.setText(portalAppModel.getName());

        if (listSortedByDistance && portalAppModel.getDistance() != null) {
            // The distance is printed with two decimals and a mi suffix, so 3.456 becomes "3.46
            // mi". String.format uses the default locale here, so the decimal mark may be a comma.
            info.setText(String.format("%.2f mi", portalAppModel.getDistance()));
        } else if (!StringUtils.isNullOrEmpty(portalAppModel.getCity()) && !StringUtils.isNullOrEmpty(portalAppModel.getState())) {
            info.setText(String.format("%s, %s", portalAppModel.getCity(), portalAppModel.getState()));
        } else if (!StringUtils.isNullOrEmpty(portalAppModel.getCity())) {
            info.setText(portalAppModel.getCity());
        } else if (!StringUtils.isNullOrEmpty(portalAppModel.getState())) {
            info.setText(portalAppModel.getState());
        } else {
            // The subtitle is cleared so a reused row does not keep the previous app's info.
            info.setText("");
        }

        if(clickListener != null){
            itemView.setClickable(true);
            itemView.setOnClickListener(v -> {
                // A tap sooner than AppConfig.CLICK_THRESHOLD after the last accepted one is
                // ignored; lastClickTimestamp is kept per holder.
                if ((SystemClock.elapsedRealtime() - lastClickTimestamp < AppConfig.CLICK_THRESHOLD)) return;
                lastClickTimestamp = SystemClock.elapsedRealtime();

                AnimationHelper.animateClick(itemView, () -> clickListener.onClick(portalAppModel));
            });
        }
    }
}
