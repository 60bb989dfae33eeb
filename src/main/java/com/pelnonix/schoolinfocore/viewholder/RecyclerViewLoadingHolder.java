package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.ImageUtils;

/**
 * Footer row (layout load_more_footer) shown while the next page of a list loads. Its spinner is
 * tinted with the colour the adapter passes, and it never takes part in the entry animation.
 */
public class RecyclerViewLoadingHolder extends SiaViewHolder {

    public RecyclerViewLoadingHolder(@NonNull View itemView, int progressColor) {
        super(itemView);
        setDisableAnimation(true);

        ProgressBar progressBar = itemView.findViewById(R.id.loadMoreProgress);
        ImageUtils.setColorFilter(progressBar.getIndeterminateDrawable(), progressColor);
    }
}
