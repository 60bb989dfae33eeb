package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder for the app's RecyclerView rows. A holder whose animation is disabled is shown
 * without the entry animation of SiaRecyclerViewAdapterBase.
 */
public class SiaViewHolder extends RecyclerView.ViewHolder {

    private boolean disableAnimation;

    public SiaViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public boolean isDisableAnimation() {
        return disableAnimation;
    }

    public void setDisableAnimation(boolean disableAnimation) {
        this.disableAnimation = disableAnimation;
    }
}
