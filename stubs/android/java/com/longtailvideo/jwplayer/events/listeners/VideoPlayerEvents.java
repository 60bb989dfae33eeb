/* Stand-in for the JW Player SDK's player listeners (see JWPlayerView). */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;

public interface VideoPlayerEvents {
    interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    interface OnPauseListener {
        void onPause(PlayerState oldState);
    }

    interface OnCompleteListener {
        void onComplete();
    }

    interface OnErrorListenerV2 {
        void onError(ErrorEvent errorEvent);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
