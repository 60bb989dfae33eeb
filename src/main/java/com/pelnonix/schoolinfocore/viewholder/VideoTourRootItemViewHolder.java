/*
 * Shows one top-level video tour node as a themed button labelled with the node's name; tapping it
 * animates the button and then passes the node to the listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

public class VideoTourRootItemViewHolder extends SiaViewHolder {

    private Button button;


    public VideoTourRootItemViewHolder(View itemView) {
        super(itemView);
        AppThemeService appThemeService = AppThemeService_.getInstance_(itemView.getContext());
        button = itemView.findViewById(R.id.videoTourRootItemButton);
        // Theming happens once per holder here rather than on each bind, since it does not depend
        // on the node.
        appThemeService.setLoginButtonTheme(button, false);
    }

    public void bind(VideoTourDataNode dataNode, IClickListener<VideoTourDataNode> clickListener){
        button.setText(dataNode.getName());
        if (clickListener != null) {
            button.setOnClickListener(v -> AnimationHelper.animateClick(button, () ->
                    clickListener.onClick(dataNode)));
        }
    }
}
