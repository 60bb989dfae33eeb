/*
 * Shows one page of emojis in a nine-column vertical grid. Each page is either a fixed page from
 * EmojiProvider or, for the recent page, the list from EmojiService, with a message shown in its
 * place when that list is empty.
 */
package com.pelnonix.schoolinfocore.fragment.conversation.emoji;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.EmojiAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_emoji_page)
public class EmojiListFragment extends Fragment {


    @ViewById(R.id.emojiGridView)
    protected RecyclerView emojiGridView;

    @ViewById(R.id.emojiGridEmptyView)
    protected TextView emptyView;

    @FragmentArg
    protected int emojiPage;

    @Bean
    protected EmojiService emojiService;

    @Bean
    protected EmojiAdapter emojiAdapter;
    /**
     * Set in onAttach, which runs before the view is created, so it is available as the grid's
     * context.
     */
    private MainActivity mainActivity;

    @AfterViews
    protected void afterViewsEmojiListFragment() {
        emojiGridView.setLayoutManager(new GridLayoutManager(mainActivity, 9, RecyclerView.VERTICAL, false));
        emojiGridView.setAdapter(emojiAdapter);
        refreshEmojis();
    }

    public void refreshEmojis() {
        // Integer.MIN_VALUE marks the recent-emoji page. Any other value, such as 3, is passed to
        // EmojiProvider.getEmojiPage as a page number.
        if (emojiPage == Integer.MIN_VALUE) {
            loadRecentEmojis();
        } else {
            emojiAdapter.loadEmojis(EmojiProvider.getEmojiPage(emojiPage));
        }
    }

    private void loadRecentEmojis() {
        List<String> recentEmojis = emojiService.getRecentEmojis();
        // The grid and the empty message swap visibility, so only one of them is shown.
        if (recentEmojis.size() > 0) {
            emptyView.setVisibility(View.GONE);
            emojiGridView.setVisibility(View.VISIBLE);
            emojiAdapter.loadEmojis(recentEmojis);
        } else {
            emojiGridView.setVisibility(View.GONE);
            // The message is the string resource, then a space, then one emoji converted from a
            // fixed hex code.
            String noEmojiMessage = String.format("%s %s", getString(R.string.recently_used_emojis_will_appear_here), EmojiProvider.convertHexCodeToString("1F61C"));
            emptyView.setText(noEmojiMessage);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to an activity that is
        // not a MainActivity.
        mainActivity = (MainActivity) context;
    }
}
