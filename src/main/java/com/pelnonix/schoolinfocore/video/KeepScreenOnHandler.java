package com.pelnonix.schoolinfocore.video;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Keeps the screen from dimming and locking while the player plays, and lets it sleep again when
 * playback pauses, completes or fails. It works through the player's listeners, so building one
 * is enough.
 */
public class KeepScreenOnHandler {

    private final Window window;

    public KeepScreenOnHandler(JWPlayerView player, Window window) {
        this.window = window;

        if (player == null) {
            return;
        }
        player.addOnPlayListener(oldState -> updateWakeLock(true));
        player.addOnPauseListener(oldState -> updateWakeLock(false));
        player.addOnCompleteListener(() -> updateWakeLock(false));
        player.addOnErrorListener((VideoPlayerEvents.OnErrorListenerV2) errorEvent -> updateWakeLock(false));
    }

    private void updateWakeLock(boolean keepScreenOn) {
        if (window == null) {
            return;
        }
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
