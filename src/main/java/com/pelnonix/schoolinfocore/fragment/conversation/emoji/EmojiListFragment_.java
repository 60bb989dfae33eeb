/*
 * Adds lifecycle wiring to EmojiListFragment. onCreate makes a private notifier current, registers
 * this fragment on it, copies the emojiPage argument into its field and fetches the adapter and
 * service singletons. onViewCreated then fires the notifier, so onViewChanged binds the grid and
 * empty view before running afterViewsEmojiListFragment. Pages are created through
 * builder().emojiPage(n).build().
 */
package com.pelnonix.schoolinfocore.fragment.conversation.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.EmojiAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiListFragment_
    extends EmojiListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The builder's emojiPage setter and injectFragmentArguments_ both use this key, so they stay
     * in step only through this constant.
     */
    public final static String EMOJI_PAGE_ARG = "emojiPage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Running before super.onCreate means emojiPage and both beans are set by the time the
        // parent's code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fixed page layout is inflated only when the parent supplies no view, and it is
            // not attached to the container.
            contentView_ = inflater.inflate(R.layout.fragment_emoji_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // refreshEmojis reads these fields, so it should only be called while a view exists and
        // has been bound.
        contentView_ = null;
        emojiGridView = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        emojiAdapter = EmojiAdapter_.getInstance_(getActivity());
        emojiService = EmojiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmojiListFragment_ .FragmentBuilder_ builder() {
        return new EmojiListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emojiGridView = ((RecyclerView) hasViews.internalFindViewById(R.id.emojiGridView));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.emojiGridEmptyView));
        afterViewsEmojiListFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no key, emojiPage keeps the int default of 0. That selects provider
        // page 0 rather than the recent list.
        if (args!= null) {
            if (args.containsKey(EMOJI_PAGE_ARG)) {
                emojiPage = args.getInt(EMOJI_PAGE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EmojiListFragment_ .FragmentBuilder_, EmojiListFragment>
    {


        @Override
        public EmojiListFragment build() {
            EmojiListFragment_ fragment_ = new EmojiListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EmojiListFragment_ .FragmentBuilder_ emojiPage(int emojiPage) {
            // Stores the page number under EMOJI_PAGE_ARG. Passing Integer.MIN_VALUE here gives
            // the recent-emoji page.
            args.putInt(EMOJI_PAGE_ARG, emojiPage);
            return this;
        }

    }

}
