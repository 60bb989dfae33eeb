/* Stand-in for the JW Player SDK's player states (see JWPlayerView). */
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE
}
