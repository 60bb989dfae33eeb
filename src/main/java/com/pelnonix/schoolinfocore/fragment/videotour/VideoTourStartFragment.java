/*
 * Shows the tour's first screen: a header image that slides down from above, a background in a
 * lightened navbar colour, and a list of root menu items taken from the activity's tour items.
 * While the header is out of view a progress indicator shows. When the image load calls back, the
 * progress indicator is hidden, the header animates in, and the menu is loaded, then loaded again
 * two seconds later. Taps on a root item are checked in a fixed order and lead to skipping the
 * tour, opening a survey, playing the activity's video, or opening a VideoTourListFragment.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.animation.Animator;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourRootViewAdapter;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaBottomBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video_tour_start)
public class VideoTourStartFragment extends VideoTourFragmentBase {

    /* UI elements */
    @ViewById(R.id.videoTourHeaderImage)
    protected ImageView headerImage;

    @ViewById(R.id.videoTourRootItemList)
    protected RecyclerView rootItemList;

    @ViewById(R.id.videoStartContainer)
    protected LinearLayout container;

    @ViewById(R.id.videoTourBottomBar)
    protected SiaBottomBar bottomBar;

    /* Injected beans */
    @Bean
    protected VideoTourRootViewAdapter adapter;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    /* Data */
    private boolean disableHeaderAnimation = false;

    @AfterViews
    protected void afterViewsVideoTourStartFragment() {

        bottomBar.bind(videoTourActivity, videoTourActivity.getAppSettings().getAppTheme(), videoTourActivity.getAppSettings().getBottomBarItems());

        // Header image
        final int headerImageHeight = DisplayUtils.getHeaderImageHeight();
        headerImage.getLayoutParams().height = headerImageHeight;

        // Container background color
        final int ligherColor = DisplayUtils.lightenColor(videoTourActivity.getAppSettings().getAppTheme().getNavbarColor(), 0.15f);
        container.setBackgroundColor(ligherColor);

        if (!disableHeaderAnimation) {
            // Moves the header up by its own height so it starts fully out of its slot; the
            // callback slides it back to 0.
            headerImage.setTranslationY(-headerImageHeight);
            videoTourActivity.showProgress();
        }

        final VideoTourStartFragment fragment = this;

        // The same runnable is passed to both callback slots of SiaGlide.load below.
        final Runnable callback = () -> {

            fragment.videoTourActivity.hideProgress();

            // onDestroyView nulls headerImage, so if the view is gone before the image callback
            // runs, nothing more happens, including the menu load.
            if (fragment.headerImage == null)
                return;

            if (!fragment.disableHeaderAnimation) {
                // The flag is set before the animation starts, so a second run of the callback
                // during the 300 ms animation takes the else branch instead of restarting it.
                fragment.disableHeaderAnimation = true;

                fragment.headerImage.animate()
                        .setDuration(300)
                        .translationY(0)
                        .setListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The menu is loaded now and once more after 2000 ms; loadMenu
                                // returns early if the adapter is null.
                                fragment.loadMenu();
                                new Handler().postDelayed(() -> fragment.loadMenu(), 2000);
                                // The listener is cleared so later animations on the header do not
                                // trigger another menu load.
                                if (fragment.headerImage != null)
                                    fragment.headerImage.animate().setListener(null);
                            }
                        })
                        .start();
            } else {
                fragment.loadMenu();
                new Handler().postDelayed(() -> fragment.loadMenu(), 2000);
            }
        };

        final String imageUrl = UrlUtils.getFileResourceUrl(videoTourActivity.getAppSettings().getImages().getNewsfeedHeader());
        SiaGlide.load(videoTourActivity, headerImage, imageUrl, DisplayUtils.getScreenWidth(), callback, callback);

        // Click on menu items
        adapter.setClickListener((videoTourDataNode) -> {
            if (videoTourDataNode.isStartAppButton()) {
                fragment.videoTourActivity.skipVideoTour();

            } else if (videoTourDataNode.isLeaf()) {
                fragment.openVideoSurveyFragment(videoTourDataNode);

            } else if (!StringUtils.isNullOrEmpty(videoTourDataNode.getLocalVideoName())) {
                // Playback goes through the activity, and the tapped node is not passed to it.
                fragment.videoTourActivity.playVideo();

            } else if (videoTourDataNode.getChildren() != null && videoTourDataNode.getChildren().size() == 1) {
                fragment.openVideoSurveyFragment(videoTourDataNode.getChildren().get(0));

            } else {
                final VideoTourListFragment nextFragment = VideoTourListFragment_.builder().build();
                nextFragment.setParentNode(videoTourDataNode);
                fragment.videoTourActivity.openFragment(nextFragment, true, VideoTourStartFragment.class.getSimpleName());
            }
        });

        // Init the adapter
        adapter.initAdapter(rootItemList);
    }

    /**
     * Without a network connection the survey is not opened, and the check shows its own toast.
     */
    private void openVideoSurveyFragment(VideoTourDataNode videoTourDataNode) {

        if (!networkCheckerService.checkNetworkAndShowToast())
            return;

        // Open survey fragment
        final VideoTourSurveyFragment nextFragment = VideoTourSurveyFragment_.builder().build();
        nextFragment.setVideoTourDataNode(videoTourDataNode);
        videoTourActivity.openFragment(nextFragment, true, VideoTourStartFragment.class.getSimpleName());
    }

    /**
     * Items are read from the activity on each call, so the delayed reload picks up whatever the
     * activity holds by then.
     */
    final void loadMenu() {
        if (this.adapter == null)
            return;

        this.adapter.loadItems(videoTourActivity.getVideoTourItems());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the title label
        videoTourActivity.setTitle(videoTourActivity.getAppSettings().getOrganizationName());
    }
}
