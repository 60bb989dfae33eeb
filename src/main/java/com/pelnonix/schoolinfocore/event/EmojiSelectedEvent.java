package com.pelnonix.schoolinfocore.event;

/**
 * An emoji was picked from the emoji panel.
 */
public class EmojiSelectedEvent {
    private final String emoji;

    public EmojiSelectedEvent(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
