package com.pelnonix.schoolinfocore.event;

/**
 * A video in a web view entered or left full screen.
 */
public class WebViewVideoFullscreenChangedEvent {
    private final boolean fullscreen;

    public WebViewVideoFullscreenChangedEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
