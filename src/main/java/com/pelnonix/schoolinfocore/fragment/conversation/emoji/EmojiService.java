/*
 * Reads and updates the recently used emoji list that is stored through PreferencesManager, as one
 * shared instance.
 */
package com.pelnonix.schoolinfocore.fragment.conversation.emoji;

import com.pelnonix.schoolinfocore.service.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class EmojiService {
    @Bean
    protected PreferencesManager preferencesManager;

    public List<String> getRecentEmojis() {
        List<String> emojis = preferencesManager.getRecentEmojis();
        // Callers receive a separate ArrayList that they may modify.
        return new ArrayList<>(emojis);
    }

    public void addRecentEmoji(String emoji) {
        List<String> currentRecentEmojis = preferencesManager.getRecentEmojis();
        // Removing first and then inserting at index 0 moves a repeat to the front: adding b to
        // [a, b, c] stores [b, a, c].
        currentRecentEmojis.remove(emoji);
        currentRecentEmojis.add(0, emoji);
        preferencesManager.setRecentEmojis(currentRecentEmojis);
    }
}
