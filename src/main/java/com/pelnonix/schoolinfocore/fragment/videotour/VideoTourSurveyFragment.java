/*
 * Hosts the video and form pages for one tour leaf in a pager that the user cannot swipe, and
 * changes pages only on ShowVideoSurveyVideoView and ShowVideoSurveyFormView events from the Bus.
 * The node must be set with setVideoTourDataNode before the view is created, because the tab
 * adapter is built from it, and onResume reads its name. Events are received only between onResume
 * and onPause, and the page-switch methods also return early while the base class's paused flag is
 * set.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.pm.ActivityInfo;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoSurveyTabAdapter;
import com.pelnonix.schoolinfocore.event.ShowVideoSurveyFormView;
import com.pelnonix.schoolinfocore.event.ShowVideoSurveyVideoView;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.widget.NonSwipeableViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_video_tour_survey)
public class VideoTourSurveyFragment extends VideoTourFragmentBase {

    /* UI elements */
    @ViewById(R.id.videoSurveyViewPager)
    protected NonSwipeableViewPager viewPager;

    private VideoSurveyTabAdapter tabAdapter;

    private VideoTourDataNode videoTourDataNode;

    public void setVideoTourDataNode(VideoTourDataNode videoTourDataNode) {
        this.videoTourDataNode = videoTourDataNode;
    }

    @AfterViews
    protected void afterViewsVideoTourSurveyFragment() {

        // Keeps pages within two of the current one alive instead of recreating them on a switch.
        viewPager.setOffscreenPageLimit(2);
        // The adapter is created once and reused when the view is rebuilt, so the node given at
        // first creation stays in effect.
        if (tabAdapter == null)
            tabAdapter = new VideoSurveyTabAdapter(getChildFragmentManager(), videoTourDataNode);

        viewPager.setAdapter(tabAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so events reach the fragment only while it
        // is resumed.
        Bus.register(this);

        // Set the title label
        videoTourActivity.setTitle(videoTourDataNode.getName());

        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isVideoPlaying() {
        // Reports only whether the video page is current; it does not look at the player's state.
        return viewPager != null && viewPager.getCurrentItem() == VideoSurveyTabAdapter.PAGE_VIDEO;
    }

    public JWPlayerView getVideoPlayer() {
        // Casts the video page to VideoTourVideoViewFragment and returns null when the adapter
        // gives no fragment.
        VideoTourVideoViewFragment videoTourVideoViewFragment = (VideoTourVideoViewFragment) tabAdapter.getItem(VideoSurveyTabAdapter.PAGE_VIDEO);
        if (videoTourVideoViewFragment != null)
            return videoTourVideoViewFragment.getVideoPlayer();

        return null;
    }

    private void showVideoView() {

        // If the pager already shows the video page, nothing happens, so playback is not
        // restarted.
        if (paused || viewPager == null || viewPager.getCurrentItem() == VideoSurveyTabAdapter.PAGE_VIDEO)
            return;

        viewPager.setCurrentItem(VideoSurveyTabAdapter.PAGE_VIDEO);

        final VideoTourSurveyFragment fragment = this;
        // Playback from the start waits 500 ms after the page switch.
        viewPager.postDelayed(() -> {
            final VideoTourVideoViewFragment videoTourVideoViewFragment = (VideoTourVideoViewFragment) fragment.tabAdapter.getItem(VideoSurveyTabAdapter.PAGE_VIDEO);
            if (videoTourVideoViewFragment != null) {
                videoTourVideoViewFragment.playVideoFromStart();
            }
        }, 500);
    }

    private void showFormView() {

        if (paused || viewPager == null || viewPager.getCurrentItem() == VideoSurveyTabAdapter.PAGE_FORM)
            return;

        // Portrait is requested first, and the page changes 250 ms later.
        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final VideoTourSurveyFragment fragment = this;
        viewPager.postDelayed(() -> fragment.viewPager.setCurrentItem(VideoSurveyTabAdapter.PAGE_FORM), 250);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVideoSurveyVideoView(ShowVideoSurveyVideoView event) {
        showVideoView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVideoSurveyFormView(ShowVideoSurveyFormView event) {
        showFormView();
    }

}
