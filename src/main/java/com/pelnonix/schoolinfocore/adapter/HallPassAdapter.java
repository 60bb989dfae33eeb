/*
 * Binds a copied list of HallPass objects to RecyclerView rows, each row a SiaCell built with the
 * injected root context. setItems replaces the list and notifies the view. onCreateViewHolder
 * ignores viewType and always makes a SiaCellViewHolder. onBindViewHolder fills that cell from the
 * pass at the position, between prepare and onBindFinished.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.util.DateTimeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * A student's pending hall passes, one SiaCell each: the student's picture and name, the reason,
 * who issued the pass, and when and for how long.
 */
@EBean
public class HallPassAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> {

    @RootContext
    protected Context context;

    private List<HallPass> items = new ArrayList<>();

    /**
     * The list is copied; null clears the adapter.
     */
    public void setItems(List<HallPass> items) {
        // Copying keeps later changes to the caller's list out of the adapter until setItems is
        // called again.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Any other kind of SiaViewHolder is left unbound.
        if (!(holder instanceof SiaCellViewHolder)) {
            return;
        }

        HallPass hallPass = items.get(position);
        SiaCell cell = ((SiaCellViewHolder) holder).getSiaCell();
        // prepare runs before any setter and onBindFinished after the last one, so every field set
        // below falls between the two calls.
        cell.prepare();

        // With a null or empty URL no image is set here, so the cell keeps whatever prepare
        // leaves.
        if (!StringUtils.isNullOrEmpty(hallPass.getIssuedToImageUrl())) {
            cell.setLeftImageWithCircleCrop(hallPass.getIssuedToImageUrl());
        }

        cell.setHeaderText(hallPass.getIssuedToName(), Typeface.BOLD);
        cell.setBodyText(hallPass.getReasonString());

        if (!StringUtils.isNullOrEmpty(hallPass.getIssuedByName())) {
            cell.setLeftFooterText(context.getString(R.string.adapters_hall_pass_issued_by, hallPass.getIssuedByName()));
        }

        // The server sends its own time; the list shows the device's local time, with the pass
        // length in minutes.
        if (hallPass.getIssuedAt() != null) {
            String issuedAt = Utils.commonDateFormat(DateTimeUtils.convertServerTimeToLocal(hallPass.getIssuedAt()));
            // The expiration value fills the second format slot, next to the local issue time;
            // when there is no issue time the right footer is not set at all.
            cell.setRightFooterText(context.getString(R.string.adapters_hall_pass_issued_at, issuedAt, hallPass.getExpiration()));
        }

        cell.onBindFinished(null);
    }
}
