package com.pelnonix.schoolinfocore.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnonix.schoolinfocore.fragment.conversation.emoji.EmojiListFragment;
import com.pelnonix.schoolinfocore.fragment.conversation.emoji.EmojiListFragment_;

/**
 * The chat's emoji picker pages: page 0 holds the recently used emojis and pages 1 to 5 the
 * emoji groups 0 to 4 of EmojiProvider. The tabs above them show icons only.
 */
public class EmojiTabAdapter extends FragmentPagerAdapter {

    public static final int PAGE_COUNT = 6;

    /**
     * The emojiPage argument that makes EmojiListFragment show the recent emojis.
     */
    private static final int RECENT_EMOJIS_PAGE = Integer.MIN_VALUE;

    private final EmojiListFragment[] pages = new EmojiListFragment[PAGE_COUNT];

    public EmojiTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        for (int i = 0; i < PAGE_COUNT; i++) {
            pages[i] = EmojiListFragment_.builder()
                    .emojiPage(i == 0 ? RECENT_EMOJIS_PAGE : i - 1)
                    .build();
        }
    }

    /**
     * Always returns the same fragment for a position, so the recent page can be refreshed
     * through it.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        pages[position] = (EmojiListFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Shows the emojis picked since the recent page was last filled. Does nothing before that
     * page's view exists.
     */
    public void refreshRecentEmojis() {
        EmojiListFragment recentPage = pages[0];
        if (recentPage.getView() != null) {
            recentPage.refreshEmojis();
        }
    }
}
