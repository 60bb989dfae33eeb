/*
 * Plays one video-tour video in an embedded player whose built-in controls are turned off, and
 * sends the user on to the survey form when the video ends or is skipped. The after-views hook
 * builds the player config from the data node given to setVideoTourDataNode, so that setter has to
 * be called before the views are bound. The same hook registers the player listeners and starts
 * playback automatically. The lifecycle methods and the listener callbacks share the
 * videoCompleted flag: resume restarts playback only while it is false, and completion posts a bus
 * event unless the fragment is paused. Fullscreen changes decide whether the status bar, toolbar
 * and this fragment's own controls are shown.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ShowVideoSurveyFormView;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.video.KeepScreenOnHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video_tour_video_view)
public class VideoTourVideoViewFragment extends VideoTourFragmentBase {

    @ViewById(R.id.videoTourSurveyVideoPlayer)
    protected JWPlayerView videoPlayer;

    @ViewById(R.id.videoTourSurveyVideoControls)
    protected RelativeLayout videoControls;

    @ViewById(R.id.videoTourSurveySkipVideoButton)
    protected Button skipVideoButton;

    @ViewById(R.id.videoTourSurveyFullscreenButton)
    protected ImageButton fullscreenButton;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Set to true by onVideoComplete and back to false by each play event; while it is true,
     * initJwPlayer skips player setup and onResume neither shows progress nor restarts playback.
     */
    private boolean videoCompleted;
    private boolean jwPlayerError;
    private boolean videoPlaying;
    private VideoTourDataNode videoTourDataNode;

    public void setVideoTourDataNode(VideoTourDataNode videoTourDataNode) {
        this.videoTourDataNode = videoTourDataNode;
    }

    public JWPlayerView getVideoPlayer() {
        return videoPlayer;
    }

    @Click(R.id.videoTourSurveyFullscreenButton)
    protected void onFullscreenClick() {
        // The activity's auto-rotation setting goes to the player as its second argument, as it
        // does on every other fullscreen change except the forced exits.
        videoPlayer.setFullscreen(true, videoTourActivity.isAutoRotationEnabled());
    }

    @Click(R.id.videoTourSurveySkipVideoButton)
    protected void onSkipVideoClick() {
        // Stops the player and then takes the same completion path as a natural end, so the survey
        // form is shown unless the fragment is paused.
        videoTourActivity.hideProgress();
        videoPlayer.stop();
        onVideoComplete();
    }

    @AfterViews
    protected void afterViewsVideoTourVideoViewFragment() {
        // The progress indicator stays up until the play listener hides it; it is not shown once
        // the video has completed, because initJwPlayer will not set the player up again.
        if (!videoCompleted) {
            videoTourActivity.showProgress();
        }
        initJwPlayer();

        skipVideoButton.setBackgroundColor(Color.TRANSPARENT);
        skipVideoButton.setTextColor(Color.WHITE);

        Drawable fullscreenIcon = ContextCompat.getDrawable(videoTourActivity, R.drawable.fullscreen_icon);
        ImageUtils.setColorFilter(fullscreenIcon, Color.WHITE);
        fullscreenButton.setImageDrawable(fullscreenIcon);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The subclass clears videoPlayer in onDestroyView, so a configuration change can arrive
        // with no player.
        if (videoPlayer == null) {
            return;
        }

        // Landscape enters fullscreen and portrait leaves it; the fullscreen listener then hides
        // or restores the status bar, toolbar and controls.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoPlayer.setFullscreen(isLandscape, videoTourActivity.isAutoRotationEnabled());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoPlayer != null) {
            videoPlayer.onResume();
            // Completed videos are not replayed on return; otherwise progress is shown until the
            // play listener fires again.
            if (!videoCompleted) {
                videoTourActivity.showProgress();
                videoPlayer.play();
            }
        }

        // Resume always requests portrait; the play listener may later switch to user-chosen
        // orientation when auto-rotation is enabled.
        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.onPause();
            // Playback is stopped rather than only paused, which is why onResume calls play again.
            videoPlayer.stop();
        }

        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
    }

    /**
     * Seeks to zero before playing; does nothing once the views have been cleared.
     */
    public void playVideoFromStart() {
        if (videoPlayer == null) {
            return;
        }

        videoPlayer.seek(0);
        videoPlayer.play();
    }

    private void initJwPlayer() {
        // A completed video is not set up again when the views are recreated.
        if (videoCompleted) {
            return;
        }

        // The fragment's own skip and fullscreen buttons replace the player controls, and
        // autostart begins playback as soon as setup finishes.
        PlayerConfig config = new PlayerConfig.Builder()
                .file(getVideoUri(videoTourDataNode))
                .mute(false)
                .controls(false)
                .autostart(true)
                .build();

        VideoTourVideoViewFragment _this = this;
        videoPlayer.addOnPlayListener(playlistItem -> {
            _this.videoTourActivity.hideProgress();
            _this.videoCompleted = false;
            _this.videoPlaying = true;
            if (_this.videoPlayer != null) {
                // Reapplies the current fullscreen state with the latest auto-rotation flag; with
                // auto-rotation on, the orientation is freed so that rotating reaches
                // onConfigurationChanged.
                _this.videoPlayer.setFullscreen(_this.videoPlayer.getFullscreen(), _this.videoTourActivity.isAutoRotationEnabled());
                if (_this.videoTourActivity.isAutoRotationEnabled()) {
                    _this.videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        });

        videoPlayer.addOnPauseListener(newState -> _this.videoPlaying = false);

        // Completion goes through onVideoComplete, which the subclass runs on the main thread.
        videoPlayer.addOnCompleteListener(this::onVideoComplete);

        videoPlayer.addOnFullscreenListener(fullscreen -> {
            if (fullscreen) {
                _this.videoTourActivity.hideStatusBar();
                _this.videoTourActivity.hideToolbar();
                _this.hideVideoControls();
            } else {
                _this.videoTourActivity.showStatusBar();
                _this.videoTourActivity.showToolbar();
                _this.showVideoControls();
            }
        });

        videoPlayer.addOnErrorListener((VideoPlayerEvents.OnErrorListenerV2) errorEvent -> {
            // This player error is recovered from by setting the player up again
            if (!StringUtils.isNullOrEmpty(errorEvent.getMessage()) && errorEvent.getMessage().equals("Cannot read property 'file' of undefined")) {
                _this.videoPlayer.setup(config);
                return;
            }

            // Any other error leaves fullscreen, and the fullscreen listener then shows the custom
            // controls again, including the skip button.
            _this.jwPlayerError = true;

            if (_this.videoPlayer == null) {
                return;
            }

            if (_this.videoPlayer.getFullscreen()) {
                _this.videoPlayer.setFullscreen(false, false);
            }
        });

        videoPlayer.setup(config);

        // Built with the player and the activity window; no reference to it is kept here.
        new KeepScreenOnHandler(videoPlayer, videoTourActivity.getWindow());

        // Portrait is requested again 1000 ms after setup; a later play event can switch the
        // orientation back to user-chosen.
        videoPlayer.postDelayed(() -> _this.videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 1000);
    }

    /**
     * Null-guarded because it can run after the views are cleared; REUSE runs it directly when the
     * caller is already on the main thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void hideVideoControls() {
        if (videoControls == null) {
            return;
        }

        videoControls.setVisibility(View.GONE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showVideoControls() {
       if (videoControls == null) {
           return;
       }

       videoControls.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onVideoComplete() {
        // The flag is set before the pause check, so a completion that happens while paused still
        // stops onResume from replaying the video.
        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.videoCompleted = true;

        if (paused) {
            // Don't move on to the survey form while the fragment is paused
            return;
        }

        // Fullscreen is left before the survey form is shown, so the fullscreen listener restores
        // the status bar, toolbar and controls.
        if (videoPlayer.getFullscreen()) {
            videoPlayer.setFullscreen(false, false);
        }

        Bus.post(new ShowVideoSurveyFormView());
    }
}
