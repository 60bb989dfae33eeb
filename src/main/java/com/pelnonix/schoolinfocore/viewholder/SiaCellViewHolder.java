/*
 * Wraps a SiaCell view: bind resets the cell, lets the model fill it in, and attaches click and
 * long-click handlers, while recycle releases any Glide load on the cell's body image. The
 * optional image request given at construction is handed to the cell for loading its body image.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

public class SiaCellViewHolder extends SiaViewHolder {

    /**
     * Kept for the life of the holder, so the debounce also spans different items bound to it.
     */
    private long lastClickTimestamp = 0;
    private SiaCell siaCell;

    public SiaCell getSiaCell() {
        return siaCell;
    }

    public SiaCellViewHolder(SiaCell siaCell){
        super(siaCell);
        this.siaCell = siaCell;
    }

    public SiaCellViewHolder(SiaCell siaCell, GlideRequest<Drawable> imageRequest) {
        super(siaCell);
        this.siaCell = siaCell;
        this.siaCell.setBodyImageRequest(imageRequest);
    }

    public void bind(ISiaCellModel item, ISiaCellClickListener clickListener, ISiaCellLongClickListener longClickListener) {
        siaCell.prepare();
        if(item != null) {
            item.bindToSIACell(siaCell);
            siaCell.onBindFinished(item);
            // Forces the height back to wrap content after binding, so a cell reused from a taller
            // or shorter item measures to its new content.
            if(siaCell.getLayoutParams() != null) {
                siaCell.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                siaCell.requestLayout();
            }
        }
        if(clickListener != null) {
            siaCell.setOnClickListener(v -> {
                // ignore clicks that follow the previous one within a second
                long currentTimestamp = SystemClock.elapsedRealtime();
                // For example, with a threshold of 1000 ms, a click at 5000 ms after one at 4500
                // ms is dropped and does not move the timestamp, while one at 5600 ms passes and
                // becomes the new reference.
                if(currentTimestamp - lastClickTimestamp < AppConfig.CLICK_THRESHOLD){
                    return;
                }
                lastClickTimestamp = SystemClock.elapsedRealtime();
                AnimationHelper.animateClick(siaCell, () ->
                    clickListener.onClick(item, siaCell)
                );
            });
        }
        if(longClickListener != null) {
            siaCell.setOnLongClickListener((v -> longClickListener.onLongClick(item, siaCell)));
        }
    }

    /**
     * Any exception from looking up the context or clearing the image is swallowed, so recycling
     * never throws.
     */
    public void recycle() {
        try {
            if(this.siaCell != null && siaCell.getBodyImage() != null){
                GlideApp.with(siaCell.getContext()).clear(siaCell.getBodyImage());
            }
        } catch (Exception e){
            //nothing to do here
        }
    }

}
