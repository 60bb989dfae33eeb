/*
 * Shows one level of the video tour tree: the children of parentNode in a RecyclerView, under a
 * header image and above a bottom bar. The node must be set with setParentNode before the fragment
 * is created, because the adapter receives it and loads items right after injection, and onResume
 * reads its title. Tapping a leaf child opens a survey fragment for it after a network check.
 * Tapping any other child opens another instance of this fragment for that child, so deeper levels
 * stack one on another. The scroll position is kept in a field across pause and resume.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourListItemAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaBottomBar;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video_tour_list)
public class VideoTourListFragment extends VideoTourFragmentBase {

    /* UI elements */
    @ViewById(R.id.videoTourListListContainer)
    protected LinearLayout listContainer;

    @ViewById(R.id.videoTourListHeaderImage)
    protected ImageView headerImage;

    @ViewById(R.id.videoTourListListView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.videoTourListBottomBar)
    protected SiaBottomBar bottomBar;

    /* Injected beans */
    @Bean
    protected VideoTourListItemAdapter adapter;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    private static final String LIST_STATE_KEY = "VideoTourListFragmentListKey";
    /**
     * Held in a field rather than in the saved-instance bundle, so it survives the view being
     * destroyed while the fragment instance stays alive, but not the fragment itself.
     */
    private Bundle listState;

    private VideoTourDataNode parentNode;

    public VideoTourDataNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(VideoTourDataNode parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Runs from onCreate before any view exists, so parentNode has to be set by then; whatever
     * value it holds at that point is what the adapter loads from.
     */
    @AfterInject
    protected void afterInjectVideoTourListFragment() {
        adapter.setParentNode(parentNode);
        adapter.loadItems();
    }

    @AfterViews
    protected void afterViewsVideoTourListFragment() {

        // Bottom bar
        bottomBar.bind(videoTourActivity, videoTourActivity.getAppSettings().getAppTheme(), videoTourActivity.getAppSettings().getBottomBarItems());

        // Header image
        headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();
        final VideoTourListFragment fragment = this;
        // The image is requested at full screen width; the runnable in the last slot hides the
        // header, and no runnable is given for the slot before it.
        SiaGlide.load(videoTourActivity, headerImage, UrlUtils.getFileResourceUrl(parentNode.getHeaderImage()), DisplayUtils.getScreenWidth(), null, () -> fragment.headerImage.setVisibility(View.GONE));

        // Video tour item cell click events
        adapter.setSiaCellClickListener((model, cell) -> {
            VideoTourDataNode videoTourDataNode = (VideoTourDataNode) model;
            if (videoTourDataNode.isLeaf()) {
                // Only leaves need the network; if the check fails the tap is dropped, and the
                // service's own toast is the only feedback.
                if (!fragment.networkCheckerService.checkNetworkAndShowToast())
                    return;

                final VideoTourSurveyFragment nextFragment = VideoTourSurveyFragment_.builder().build();
                nextFragment.setVideoTourDataNode(videoTourDataNode);
                fragment.videoTourActivity.openFragment(nextFragment, true, VideoTourListFragment.class.getSimpleName());

            } else {
                // A non-leaf opens a fresh list one level down; e.g. root → category → leaf stacks
                // two list fragments before the survey.
                final VideoTourListFragment nextFragment = VideoTourListFragment_.builder().build();
                nextFragment.setParentNode(videoTourDataNode);
                fragment.videoTourActivity.openFragment(nextFragment, true, VideoTourListFragment.class.getSimpleName());
            }
        });

        // Init the adapter
        adapter.initAdapter(recyclerView);
    }

    /**
     * Returns false when no node was set, so callers need no null check of their own.
     */
    public boolean hasVideo() {
        return parentNode != null && parentNode.hasVideo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the title label
        String title = StringUtils.isNullOrEmpty(parentNode.getHeaderTitle()) ? parentNode.getName() : parentNode.getHeaderTitle();
        videoTourActivity.setTitle(title);

        // restore RecyclerView state
        if (listState != null && recyclerView != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState.getParcelable(LIST_STATE_KEY));
        }

        // Portrait is requested on both resume and pause, so the activity is left in portrait on
        // either transition.
        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the state for when this list will be re-shown
        if (recyclerView != null) {
            // Each pause builds a new bundle that replaces the previous snapshot.
            listState = new Bundle();
            listState.putParcelable(LIST_STATE_KEY, recyclerView.getLayoutManager().onSaveInstanceState());
        }

        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released with the fragment, not with its view, matching where its items
        // were loaded after injection.
        if (adapter != null)
            adapter.onDestroy();
    }
}
