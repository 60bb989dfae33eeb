/*
 * Runs a first-run video tour. onCreate sends the user back to the starter screen if the app isn't
 * initialized. After injection and view binding, fetchContent loads the organization's tour tree
 * and app settings on a background thread. setupUI then themes the screen on the UI thread,
 * preloads images, prepares a bundled intro video in the JW Player view and shows the start
 * fragment. playVideo either plays that intro or goes straight to the list fragment, and finishing
 * or skipping the video also leads there. The player listeners set videoStarted, videoCompleted
 * and videoPlaying, and these flags steer resume, rotation, configuration changes and back
 * handling.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourListFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourListFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourStartFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourStartFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourSurveyFragment_;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.OrganizationIdModel;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.ContextUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.video.KeepScreenOnHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import static com.pelnonix.schoolinfocore.util.StringUtils.isNullOrEmpty;

@EActivity
public class VideoTourActivity extends SiaActivity {

    @Bean
    protected ApiClient apiClient;

    @ViewById(R.id.videoTourMainContainer)
    protected LinearLayout mainContainer;

    @Bean
    protected Toaster toaster;

    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.videoTourToolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.videoTourBackground)
    protected ImageView background;

    @ViewById(R.id.videoTourActivityVideoPlayer)
    protected JWPlayerView videoPlayer;

    @ViewById(R.id.videoPlayerContainer)
    protected FrameLayout videoPlayerContainer;

    @ViewById(R.id.videoTourFragmentContainer)
    protected FrameLayout fragmentContainer;

    @ViewById(R.id.videoTourProgress)
    protected MaterialProgressBar videoProgress;

    @ViewById(R.id.videoTourActivitySkipVideoButton)
    protected Button skipVideoButton;

    @ViewById(R.id.videoTourActivityFullscreenButton)
    protected ImageButton fullscreenButton;

    @ViewById(R.id.videoTourActivityVideoControls)
    protected RelativeLayout videoControls;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * The last top-level node whose local video name is non-empty, chosen in initJwPlayer; it
     * stays null when no such node exists and is handed to the list fragment as its parent node.
     */
    private VideoTourDataNode introNode;

    /**
     * Set by the play listener and cleared by onVideoComplete; onResume restarts playback only
     * while this is true and videoCompleted is false.
     */
    private boolean videoStarted;

    /**
     * Once true, initJwPlayer returns early and the error listener stops setting the player up
     * again, so the intro is not rebuilt after it has finished.
     */
    private boolean videoCompleted;

    /**
     * True between a play event and the next pause or completion; rotation, configuration and back
     * handling react only while it is set.
     */
    private boolean videoPlaying;

    /**
     * True only when the asset file for introNode opens; playVideo uses it to choose between
     * playing the intro and opening the list.
     */
    private boolean hasIntroVideo;

    /**
     * Set by the error listener for every player error except the one message that sets the player
     * up again.
     */
    private boolean jwPlayerError;

    /**
     * Loaded in fetchContent; onResume reapplies its theme as the override theme after onPause
     * cleared it.
     */
    private AppSettings appSettings;

    /**
     * Top-level tour nodes, taken from the online fetch when that returns items, otherwise from
     * the content manager's fallback list.
     */
    private List<VideoTourDataNode> videoTourItems;

    private ContentResolver contentResolver;

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Number of video nodes in the tree, computed once in setupUI by countVideos; it is 0 when no
     * items were loaded.
     */
    private int videoCount;

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public List<VideoTourDataNode> getVideoTourItems() {
        return videoTourItems;
    }

    /**
     * Watches the system auto-rotate setting; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private ContentObserver contentObserver;

    public JWPlayerView getVideoPlayer() {
        return videoPlayer;
    }

    @Click(R.id.videoTourActivityFullscreenButton)
    protected void onFullscreenClick() {
        // The second argument carries the device auto-rotate setting, read fresh on each click.
        videoPlayer.setFullscreen(true, isAutoRotationEnabled());
    }

    @Click(R.id.videoTourActivitySkipVideoButton)
    protected void onSkipVideoClick() {
        // Stopping and then calling onVideoComplete marks the intro completed, so onResume won't
        // restart it, and then opens the list fragment.
        hideProgress();
        if (videoPlayer != null)
            videoPlayer.stop();

        onVideoComplete();
    }

    @Override
    protected View getProgressIndicatorView() {
        return videoProgress;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without app initialization the tour has no state to run on, so the activity finishes and
        // relaunches the starter in a fresh task that clears the old one.
        if (!StarterActivity.initialized) {
            finish();
            startActivity(StarterActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .get());
            return;
        }
        hideStatusBar();
        setContentView(R.layout.activity_video_tour);
        contentResolver = getContentResolver();
        // The Handler is created on the main thread in onCreate, so onChange runs on the UI thread
        // and may change the requested orientation directly.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Only switching auto-rotate on has an effect: the orientation is unlocked to the
                // user's choice while either the intro or a visible survey fragment's video is
                // playing.
                if (!isAutoRotationEnabled())
                    return;
                if (videoPlaying) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {
                    // The lookup works because openFragment tags every fragment with its runtime
                    // class simple name.
                    VideoTourSurveyFragment_ surveyFragment = (VideoTourSurveyFragment_) getSupportFragmentManager().findFragmentByTag(VideoTourSurveyFragment_.class.getSimpleName());
                    if (surveyFragment != null && surveyFragment.isVisible() && surveyFragment.isVideoPlaying()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
            }

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }
        };
        Uri rotationSetting = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // notifyForDescendants is false, so only this exact setting URI triggers onChange.
        contentResolver.registerContentObserver(rotationSetting, false, contentObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The override theme applies only while this activity is in front; onResume restores it
        // from appSettings.
        if (appThemeService != null) {
            appThemeService.setOverrideAppTheme(null);
        }
        if (videoPlayer != null) {
            videoPlayer.onPause();
            // Playback is stopped rather than merely paused, so onResume has to call play again.
            videoPlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appThemeService != null && appSettings != null && appSettings.getAppTheme() != null) {
            appThemeService.setOverrideAppTheme(appSettings.getAppTheme());
        }
        if (videoPlayer != null) {
            videoPlayer.onResume();
            // Resumes only an intro that had started and not finished; an untouched or completed
            // intro stays idle.
            if (videoStarted && !videoCompleted)
                videoPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        // The player reference is set to null after destruction so that listeners and lifecycle
        // methods that check it skip further calls.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
            videoPlayer = null;
        }
        if (contentResolver != null && contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
    }

    @AfterInject
    protected void afterInjectVideoTourActivity() {
        // Deployment configuration must be ready before fetchContent reads the app type and ids
        // from it.
        if (!deploymentConfiguration.isSetupCompleted()) {
            deploymentConfiguration.setupDeploymentConfiguration(this, true);
        }
    }

    @AfterViews
    protected void afterViewsVideoTourActivity() {
        // Keyboard visibility changes are posted on the Bus as events instead of being handled
        // here.
        KeyboardVisibilityEvent.setEventListener(this, isKeyboardVisible -> Bus.post(new KeyboardVisibilityChangedEvent(isKeyboardVisible)));
        // Content loading starts only after views are bound, because setupUI styles those views.
        fetchContent();
    }

    /**
     * Runs off the UI thread because getOrganizationId may make a blocking network call and the
     * content and settings loads may also block.
     */
    @Background
    protected void fetchContent() {
        Integer organizationId = getOrganizationId();
        if (organizationId != null && organizationId > 0) {
            organizationManager.setCurrentOrgId(organizationId);
            // The online tour is preferred; the call with false falls back to the content
            // manager's other list only when the online result has no items.
            ContentOnlineResult<VideoTourDataNode> result = contentManager.getVideoTourOnline();
            if (result.getItems() != null && result.getItems().size() > 0) {
                videoTourItems = result.getItems();
            } else {
                videoTourItems = contentManager.getVideoTour(false);
            }
            if (videoTourItems == null)
                fail();
            appSettings = appSettingsService.getLatestAppSettings(organizationId);
            // The UI is built only with settings present, since setupUI reads the theme, images
            // and organization name from them.
            if (appSettings != null) {
                organizationManager.setAppSettings(appSettings);
                setupUI();
            } else {
                fail();
            }
        } else {
            fail();
        }
    }

    private void fail() {
        showNoNetworkDialog();
    }

    /**
     * With REUSE propagation the method runs immediately when already on the UI thread and is
     * posted there otherwise, so fetchContent can call it from its background thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showNoNetworkDialog() {
        // Skips the dialog while the activity is finishing, since it would have no live window to
        // attach to.
        if (isFinishing())
            return;
        Utils.getNetworkUnreachableDialog(this).show();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setTitle(CharSequence title) {
        // Null or empty titles are ignored, so callers cannot clear the toolbar title through this
        // method.
        if (StringUtils.isNullOrEmpty(title))
            return;
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupUI() {
        // initJwPlayer runs first so introNode and hasIntroVideo are settled before the start
        // fragment, added last, can ask for playback.
        initJwPlayer();
        downloadImages();
        // countVideos only counts the tree here; a null list gives 0.
        videoCount = videoTourItems == null ? 0 : countVideos(videoTourItems);
        AppTheme appTheme = appSettings.getAppTheme();
        appThemeService.setOverrideAppTheme(appTheme);
        appThemeService.setStatusBarColor(this);
        appThemeService.setThemeForLoading(videoProgress);

        // toolbar stuff
        toolbar.setFocusable(true);
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        // The toolbar is styled and titled before setSupportActionBar installs it as the action
        // bar.
        toolbar.setTitle(appSettings.getOrganizationName());
        setSupportActionBar(toolbar);
        showStatusBar();

        VideoTourActivity self = this;
        // The background image is dimmed to 30% opacity in the callback run after it is applied.
        appThemeService.setAppBackgroundImage(background, () -> {
            if (self.background != null) {
                self.background.setAlpha(0.3f);
            }
        });
        appThemeService.setAppBackground(fragmentContainer);

        // buttons
        skipVideoButton.setBackgroundColor(Color.TRANSPARENT);
        skipVideoButton.setTextColor(Color.WHITE);

        // fullscreen button
        Drawable fullscreenIcon = ContextCompat.getDrawable(this, R.drawable.fullscreen_icon);
        ImageUtils.setColorFilter(fullscreenIcon, Color.WHITE);
        fullscreenButton.setImageDrawable(fullscreenIcon);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);

        mainContainer.setVisibility(View.VISIBLE);

        showStartFragment();
    }

    /**
     * Only top-level nodes are scanned, and the first one flagged as the start-app button supplies
     * the text; otherwise the go_to_app string is used.
     */
    public String getStartAppButtonText() {
        for (VideoTourDataNode videoTourDataNode : videoTourItems) {
            if (videoTourDataNode.isStartAppButton()) {
                return videoTourDataNode.getName();
            }
        }
        return getString(R.string.go_to_app);
    }

    /**
     * A node with a non-null child list counts only through its children, and its own hasVideo is
     * ignored. For example, [A{children: B has video, C none}, D has video] gives 1 + 1 = 2.
     */
    private int countVideos(List<VideoTourDataNode> children) {
        int videoCount = 0;
        for (VideoTourDataNode node : children) {
            if (node.getChildren() != null) {
                videoCount += countVideos(node.getChildren());
                continue;
            }
            if (node.hasVideo()) {
                videoCount++;
            }
        }
        return videoCount;
    }

    private void initJwPlayer() {
        // Nothing is set up without a player view or after the intro has completed.
        if (videoPlayer == null || videoCompleted)
            return;

        if (videoTourItems != null) {
            // the last node with a local video is used as intro
            for (VideoTourDataNode videoTourDataNode : videoTourItems) {
                // Later matches overwrite earlier ones, so for [X local "a", Y none, Z local "b"]
                // the intro is Z.
                if (!isNullOrEmpty(videoTourDataNode.getLocalVideoName())) {
                    introNode = videoTourDataNode;
                }
            }
        }

        if (introNode == null)
            return;

        hasIntroVideo = isAssetExists(getVideoAssetPath(introNode.getLocalVideoName()));

        if (!hasIntroVideo)
            return;

        // The intro is preloaded muted, with no player controls and no autostart, so it waits idle
        // until playVideo calls play.
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .file(getVideoUri(introNode))
                .preload(true)
                .mute(true)
                .controls(false)
                .autostart(false)
                .build();

        VideoTourActivity self = this;
        videoPlayer.addOnPlayListener(playerState -> {
            self.videoStarted = true;
            self.videoCompleted = false;
            self.videoPlaying = true;
            hideProgress();
            // Re-applies the current fullscreen state so the latest auto-rotate setting reaches
            // the player at each play.
            self.videoPlayer.setFullscreen(self.videoPlayer.getFullscreen(), isAutoRotationEnabled());
            if (isAutoRotationEnabled()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        });

        videoPlayer.addOnPauseListener(playerState -> self.videoPlaying = false);

        // Completion funnels into the same path as the skip button.
        videoPlayer.addOnCompleteListener(this::onVideoComplete);

        // This one player message sets the player up again instead of being recorded as an error.
        // Other errors set jwPlayerError and drop out of fullscreen.
        videoPlayer.addOnErrorListener((VideoPlayerEvents.OnErrorListenerV2) errorEvent -> {
            // on this specific player error, set the player up again
            if (!StringUtils.isNullOrEmpty(errorEvent.getMessage())
                    && errorEvent.getMessage().equals("Cannot read property 'file' of undefined")) {
                // Repeats the initial setup steps below with the same config, leaving the player
                // stopped in portrait, but only while the intro hasn't completed.
                if (self.videoPlayer != null && !self.videoCompleted) {
                    self.videoPlayer.setup(playerConfig);
                    self.videoPlayer.setFullscreen(false, false);
                    self.videoPlayer.stop();
                    self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return;
            }
            self.jwPlayerError = true;
            if (self.videoPlayer == null)
                return;
            // Any other error drops the player out of fullscreen so the toolbar and controls come
            // back through the fullscreen listener.
            if (self.videoPlayer.getFullscreen()) {
                self.videoPlayer.setFullscreen(false, false);
            }
        });

        videoPlayer.addOnFullscreenListener(isFullscreen -> {
            // Fullscreen hides the status bar, the toolbar and the skip and fullscreen controls,
            // and leaving fullscreen shows them again.
            if (isFullscreen) {
                self.hideStatusBar();
                self.hideToolbar();
                self.hideVideoControls();
            } else {
                self.showStatusBar();
                self.showToolbar();
                self.showVideoControls();
            }
        });

        videoPlayer.setup(playerConfig);
        videoPlayer.setFullscreen(false, false);
        // stop leaves the player idle after setup, so nothing plays until playVideo.
        videoPlayer.stop();
        new KeepScreenOnHandler(videoPlayer, getWindow());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait is requested again after 1000 ms in addition to the immediate request above.
        videoPlayer.postDelayed(() -> self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 1000);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void hideVideoControls() {
        if (videoControls == null)
            return;
        videoControls.setVisibility(View.GONE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showVideoControls() {
        if (videoControls == null)
            return;
        videoControls.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideToolbar() {
        if (toolbar == null)
            return;
        toolbar.setVisibility(View.GONE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToolbar() {
        if (toolbar == null)
            return;
        toolbar.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void playVideo() {
        // Without a bundled intro, the video step is skipped and the list fragment opens directly.
        if (hasIntroVideo) {
            // The fragment area and the player area are toggled as a pair, so only one of them is
            // visible at a time.
            fragmentContainer.setVisibility(View.GONE);
            videoPlayerContainer.setVisibility(View.VISIBLE);
            videoPlayer.play();
        } else {
            openListFragment();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onVideoComplete() {
        // The flags are reset before the list opens, so a later onResume or rotation change won't
        // treat the intro as playing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoCompleted = true;
        videoStarted = false;
        videoPlaying = false;
        if (videoPlayer.getFullscreen()) {
            videoPlayer.setFullscreen(false, false);
        }
        openListFragment();
    }

    private void openListFragment() {
        VideoTourActivity self = this;
        // Runs 200 ms later on the fragment container's message queue; it swaps the player area
        // back for the fragment area and pushes the list onto the back stack.
        fragmentContainer.postDelayed(() -> {
            self.fragmentContainer.setVisibility(View.VISIBLE);
            self.videoPlayerContainer.setVisibility(View.GONE);
            VideoTourListFragment videoTourListFragment = VideoTourListFragment_.builder().build();
            videoTourListFragment.setParentNode(introNode);
            // The back-stack entry is named after VideoTourStartFragment, while the fragment tag
            // itself comes from openFragment as the list fragment's runtime class name.
            openFragment(videoTourListFragment, true, VideoTourStartFragment.class.getSimpleName());
        }, 200);
    }

    /**
     * @param node
     * @return a video uri for the given video tour data node type
     */
    public String getVideoUri(VideoTourDataNode node) {
        // A node with a local video name maps to its bundled asset under video_tour; any other
        // node maps to an HLS manifest URL built from its JW Player video id.
        if (!isNullOrEmpty(node.getLocalVideoName())) {
            return "file:///android_asset/" + getVideoAssetPath(node.getLocalVideoName());
        } else
            return String.format("https://content.jwplatform.com/manifests/%s.m3u8", node.getJwPlayerVideoId());
    }

    private String getVideoAssetPath(String fileName) {
        // Appends .mp4 unless the name already ends with it, so "intro" becomes
        // "video_tour/intro.mp4" and "intro.mp4" stays as it is; the check is case-sensitive, so
        // "INTRO.MP4" becomes "INTRO.MP4.mp4".
        return "video_tour/" + (fileName.endsWith(".mp4") ? fileName : fileName + ".mp4");
    }

    private boolean isAssetExists(String path) {
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream;
        try {
            // An asset exists exactly when opening it succeeds, and any IOException counts as
            // missing; the stream is closed straight away because only its existence matters.
            inputStream = assetManager.open(path);
            if (inputStream != null)
                inputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * preloads the header and item images into the cache
     */
    private void downloadImages() {
        // Glide needs a valid context, so an invalid one skips all preloading.
        if (ContextUtils.isContextInvalid(this)) {
            return;
        }
        // The newsfeed header loads at the screen width with IMMEDIATE priority, ahead of the
        // HIGH-priority tour images below.
        String image = appSettings.getImages().getNewsfeedHeader();
        if (!isNullOrEmpty(image)) {
            Glide.with(this)
                    .load(new GlideUrlWithQueryParameter(UrlUtils.getFileResourceUrl(image), "width", String.valueOf(DisplayUtils.getScreenWidth())))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                    .preload();
        }
        // HashSets drop duplicate image paths gathered from different nodes, so each URL is
        // preloaded once.
        HashSet<String> headerImages = new HashSet<>();
        HashSet<String> teacherImages = new HashSet<>();
        if (videoTourItems != null) {
            for (VideoTourDataNode node : videoTourItems) {
                headerImages.addAll(getHeaderImages(node));
                teacherImages.addAll(getItemImages(node));
            }
        }

        for (String img : headerImages) {
            Glide.with(this)
                    .load(new GlideUrlWithQueryParameter(UrlUtils.getFileResourceUrl(img), "width", String.valueOf(DisplayUtils.getScreenWidth())))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.priorityOf(Priority.HIGH))
                    .preload();
        }

        // Item images are requested without a width parameter, unlike the header images.
        for (String img : teacherImages) {
            Glide.with(this)
                    .load(UrlUtils.getFileResourceUrl(img))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.priorityOf(Priority.HIGH))
                    .preload();
        }
    }

    /**
     * Walks the tree depth-first, collecting the node's own non-empty header image and then its
     * children's; leaf nodes and null child lists end the recursion.
     */
    private List<String> getHeaderImages(VideoTourDataNode node) {
        List<String> headerImages = new ArrayList<>();
        if (!isNullOrEmpty(node.getHeaderImage())) {
            headerImages.add(node.getHeaderImage());
        }
        if (!node.isLeaf() && node.getChildren() != null) {
            for (VideoTourDataNode child : node.getChildren()) {
                headerImages.addAll(getHeaderImages(child));
            }
        }
        return headerImages;
    }

    /**
     * Same walk as getHeaderImages, but it collects each node's item image.
     */
    private List<String> getItemImages(VideoTourDataNode node) {
        List<String> images = new ArrayList<>();
        if (!isNullOrEmpty(node.getImage())) {
            images.add(node.getImage());
        }
        if (!node.isLeaf() && node.getChildren() != null) {
            for (VideoTourDataNode child : node.getChildren()) {
                images.addAll(getItemImages(child));
            }
        }
        return images;
    }

    private Integer getOrganizationId() {
        Integer orgId = null;

        // Multi-site apps use the configured org id and, when it is 0, resolve one from the site
        // id through a synchronous API call; standalone apps use the configured id; any other app
        // type yields null.
        if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
            orgId = deploymentConfiguration.getOrgId();
            if (orgId == 0) {
                try {
                    OrganizationIdModel organizationIdModel = apiClient.instance().getOrganizationIdForDistrict(deploymentConfiguration.getSiteId()).execute().body();
                    orgId = organizationIdModel.getOrganizationId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (deploymentConfiguration.getAppType() == AppType.STANDALONE) {
            orgId = deploymentConfiguration.getOrgId();
        }

        return orgId;
    }

    private void showStartFragment() {
        // The start fragment clears the whole back stack, skips the slide animation and is not
        // itself put on the back stack.
        openFragment(VideoTourStartFragment_.builder().build(), false, null, true); // notice, no tag is set here!
    }

    /**
     * @param fragment fragment to open
     */
    public void openFragment(Fragment fragment) {
        openFragment(fragment, false, null, false);
    }

    /**
     * opens a fragment
     *
     * @param fragment         fragment to open
     * @param addToBackStack   if set to true, call this method with tag parameter!
     * @param tagForAddToStack tag for back stack
     */
    public void openFragment(Fragment fragment, boolean addToBackStack, String tagForAddToStack) {
        openFragment(fragment, addToBackStack, tagForAddToStack, false);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack, String tagForAddToStack, boolean omitAnimation) {
        if (fragment == null)
            return;
        FragmentManager fm = getSupportFragmentManager();
        // Without a back-stack entry, every earlier entry is popped first, so the new fragment
        // becomes the only screen; any exception from the pop is printed and ignored.
        if (!addToBackStack) {
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        // animate only when not asked to omit it
        if (!omitAnimation)
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        if (addToBackStack)
            ft.addToBackStack(tagForAddToStack);
        else
            ft.disallowAddToBackStack();
        // The tag is the runtime class simple name, which is how onBackPressed and the rotation
        // observer find the survey and list fragments.
        ft.replace(R.id.videoTourFragmentContainer, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the delayed list opening commit even after the activity
        // state has been saved.
        ft.commitAllowingStateLoss();
    }

    public void skipVideoTour() {
        // Records the tour as completed before handing off to the starter in a new, cleared task.
        preferencesManager.setVideoTourCompleted(true);
        startMainActivity();
    }

    private void startMainActivity() {
        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
        startActivity(StarterActivity_.intent(this)
                .fromVideoTour(true)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .get());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the intro plays, landscape means fullscreen and portrait means windowed; nothing
        // happens when it is not playing.
        if (videoPlayer != null && videoPlaying) {
            boolean isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            videoPlayer.setFullscreen(isFullscreen, isAutoRotationEnabled());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed entirely while the intro plays: it leaves fullscreen if active and
        // otherwise does nothing.
        if (videoPlayer != null && videoPlaying) {
            if (videoPlayer.getFullscreen()) {
                videoPlayer.setFullscreen(false, isAutoRotationEnabled());
            }
            return;
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        VideoTourSurveyFragment_ surveyFragment = (VideoTourSurveyFragment_) fragmentManager.findFragmentByTag(VideoTourSurveyFragment_.class.getSimpleName());
        // A fullscreen survey video is taken out of fullscreen instead of navigating back.
        if (surveyFragment != null && surveyFragment.isVisible() && surveyFragment.isVideoPlaying() && surveyFragment.getVideoPlayer().getFullscreen()) {
            surveyFragment.getVideoPlayer().setFullscreen(false, isAutoRotationEnabled());
            return;
        }
        VideoTourListFragment_ videoTourListFragment = (VideoTourListFragment_) fragmentManager.findFragmentByTag(VideoTourListFragment_.class.getSimpleName());
        // When a visible list fragment reports a video, every back-stack entry named after
        // VideoTourListFragment causes one extra immediate pop before the normal back handling.
        if (videoTourListFragment != null && videoTourListFragment.isVisible() && videoTourListFragment.hasVideo()) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    if (fragmentManager.getBackStackEntryAt(i).getName().equals(VideoTourListFragment.class.getSimpleName())) {
                        fragmentManager.popBackStackImmediate(); // pop again to remove the fragment
                    }
                }
            }
        }
        // close progress
        hideProgress();
        // The progress indicator is hidden before the default back navigation runs.
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the user's selected language code, so resources resolve in
        // that language.
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode()));
    }

    public boolean isAutoRotationEnabled() {
        // Reads the system auto-rotate flag, which is 1 when enabled; a missing value defaults to
        // 0, so this returns false.
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
