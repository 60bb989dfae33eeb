package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;

/**
 * Footer row (layout load_more_footer) shown while the next page of a list loads. Its spinner is
 * tinted with the colour the adapter passes, and it never takes part in the entry animation.
 */
public class RecyclerViewLoadingHolder extends SiaViewHolder {

    private final ProgressBar progressBar;

    public RecyclerViewLoadingHolder(@NonNull View itemView, int progressColor) {
        super(itemView);
        setDisableAnimation(true);

        progressBar = itemView.findViewById(R.id.loadMoreProgress);
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
