/*
 * Shows one retailer as a tappable image: bind picks a button drawable from the retailer's name
 * and, when a listener is given, runs a click animation before passing the retailer to that
 * listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;

public class RetailerViewHolder extends SiaViewHolder {

    private ImageView retailerImage;

    public RetailerViewHolder(View itemView) {
        super(itemView);
        retailerImage = itemView.findViewById(R.id.retailerImage);
    }

    /**
     * The name is lowercased before matching, so "Amazon" and "AMAZON" both pick the amazon
     * drawable; a name outside the four cases sets no background here and leaves whatever the view
     * already shows.
     */
    public void bind(SupplyListAffiliate retailer, IClickListener<SupplyListAffiliate> clickListener) {
        switch (retailer.getName().toLowerCase()) {
            case "amazon":
                retailerImage.setBackgroundResource(R.drawable.amazon_button);
                break;
            case "jet":
                retailerImage.setBackgroundResource(R.drawable.jet_button);
                break;
            case "walmart":
                retailerImage.setBackgroundResource(R.drawable.walmart_button);
                break;
            case "target":
                retailerImage.setBackgroundResource(R.drawable.target_button);
                break;
        }

        if (clickListener != null) {
            retailerImage.setClickable(true);
            retailerImage.setOnClickListener(v -> AnimationHelper.animateClick(retailerImage, () ->
                    clickListener.onClick(retailer)));
        }
    }
}
