/*
 * Fills one row of a school search list with the school name and a location line, and forwards
 * debounced taps to the given listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.os.SystemClock;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.model.local.ExternalSchool;
import com.pelnonix.schoolinfocore.util.StringUtils;

import me.grantland.widget.AutofitTextView;

public class ExternalSchoolViewHolder extends SiaViewHolder {

    private AutofitTextView name;
    private AutofitTextView info;
    private long lastClickTimestamp = 0;

    public ExternalSchoolViewHolder(View itemView) {
        super(itemView);
        name = (AutofitTextView) itemView.findViewById(R.id.externalSchoolName);
        info = (AutofitTextView) itemView.findViewById(R.id.externalSchoolInfo);
    }

    public void bind(
            final ExternalSchool externalSchool,
            final IClickListener<ExternalSchool> clickListener) {
        // getName must not return null, since trim is called on it directly. Leading and trailing
        // spaces are removed.
        name.setText(externalSchool.getName().trim());
        // The location falls back step by step. Austin and TX give "Austin, TX", only one of the
        // two gives that one alone, and neither gives "N/A". Every branch sets the text, so a
        // reused row never keeps old info.
        if (!StringUtils.isNullOrEmpty(externalSchool.getCity()) && !StringUtils.isNullOrEmpty(externalSchool.getState())) {
            info.setText(String.format("%s, %s", externalSchool.getCity(), externalSchool.getState()));
        } else if (!StringUtils.isNullOrEmpty(externalSchool.getCity())) {
            info.setText(externalSchool.getCity());
        } else if (!StringUtils.isNullOrEmpty(externalSchool.getState())) {
            info.setText(externalSchool.getState());
        }else
            info.setText("N/A");

        if (clickListener != null) {
            itemView.setOnClickListener(v -> {
                // A tap sooner than AppConfig.CLICK_THRESHOLD after the last accepted one is
                // dropped before the click animation starts.
                if ((SystemClock.elapsedRealtime() - lastClickTimestamp < AppConfig.CLICK_THRESHOLD)) return;
                lastClickTimestamp = SystemClock.elapsedRealtime();

                AnimationHelper.animateClick(itemView, () -> clickListener.onClick(externalSchool));
            });
        }
    }
}
