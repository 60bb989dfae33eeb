/*
 * Stand-in for the JW Player Android SDK's JWPlayerView (com.longtailvideo.jwplayer), which no
 * registry here serves. It is not a video player: it holds the config that it is given and reports
 * the player events that the app listens for. It renders nothing, so a started video completes at
 * once, on the view's next message.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {
    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPauseListener> pauseListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnErrorListenerV2> errorListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArrayList<>();
    private PlayerConfig config;
    private PlayerState state = PlayerState.IDLE;
    private boolean fullscreen;

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(PlayerConfig config) {
        this.config = config;
        state = PlayerState.IDLE;
        if (config.getAutostart()) {
            post(this::play);
        }
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public PlayerState getState() {
        return state;
    }

    public void play() {
        if (config == null || state == PlayerState.PLAYING) {
            return;
        }
        if (config.getFile() == null || config.getFile().isEmpty()) {
            for (VideoPlayerEvents.OnErrorListenerV2 listener : new ArrayList<>(errorListeners)) {
                listener.onError(new com.longtailvideo.jwplayer.events.ErrorEvent("No file to play"));
            }
            return;
        }
        PlayerState oldState = state;
        state = PlayerState.PLAYING;
        for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<>(playListeners)) {
            listener.onPlay(oldState);
        }
        post(() -> {
            if (state != PlayerState.PLAYING) {
                return;
            }
            state = PlayerState.COMPLETE;
            for (VideoPlayerEvents.OnCompleteListener listener : new ArrayList<>(completeListeners)) {
                listener.onComplete();
            }
        });
    }

    public void pause() {
        if (state != PlayerState.PLAYING) {
            return;
        }
        state = PlayerState.PAUSED;
        for (VideoPlayerEvents.OnPauseListener listener : new ArrayList<>(pauseListeners)) {
            listener.onPause(PlayerState.PLAYING);
        }
    }

    public void stop() {
        state = PlayerState.IDLE;
    }

    /**
     * Does nothing in this stub, while the SDK's player moves playback to the given position.
     */
    public void seek(double position) {
    }

    /**
     * This stub only records the flag and tells the fullscreen listeners, and it ignores
     * allowRotation; the SDK's view also switches its display to fullscreen.
     */
    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        boolean changed = this.fullscreen != fullscreen;
        this.fullscreen = fullscreen;
        if (changed) {
            for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<>(fullscreenListeners)) {
                listener.onFullscreen(fullscreen);
            }
        }
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void onResume() {
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        stop();
        playListeners.clear();
        pauseListeners.clear();
        completeListeners.clear();
        errorListeners.clear();
        fullscreenListeners.clear();
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 listener) {
        errorListeners.add(listener);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }
}
