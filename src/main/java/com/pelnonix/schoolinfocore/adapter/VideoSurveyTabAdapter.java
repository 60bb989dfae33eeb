/*
 * Gives the pager two fixed pages for one video tour node. The constructor hands the same node to
 * both fragments before the pager can ask for any page.
 */
package com.pelnonix.schoolinfocore.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourFormViewFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourFormViewFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourVideoViewFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourVideoViewFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

/**
 * The two pages of a video tour item: its video (page 0) and its survey form (page 1). Both
 * fragments are built once, with the adapter, and getItem always returns these same instances.
 */
public class VideoSurveyTabAdapter extends FragmentPagerAdapter {

    /**
     * getItem reads these indexes, and PAGE_COUNT must stay equal to the number of different pages
     * getItem can return.
     */
    public static final int PAGE_VIDEO = 0;
    public static final int PAGE_FORM = 1;
    public static final int PAGE_COUNT = 2;

    /**
     * Both fragments are built with the adapter, so the node set in the constructor is already on
     * them when the pager first asks for a page.
     */
    private final VideoTourVideoViewFragment videoViewFragment = VideoTourVideoViewFragment_.builder().build();
    private final VideoTourFormViewFragment formViewFragment = VideoTourFormViewFragment_.builder().build();

    public VideoSurveyTabAdapter(FragmentManager fragmentManager, VideoTourDataNode videoTourDataNode) {
        super(fragmentManager);

        videoViewFragment.setVideoTourDataNode(videoTourDataNode);
        formViewFragment.setVideoTourDataNode(videoTourDataNode);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the form, so position 1 and any index out of range both
        // return the form fragment.
        return position == PAGE_VIDEO ? videoViewFragment : formViewFragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
