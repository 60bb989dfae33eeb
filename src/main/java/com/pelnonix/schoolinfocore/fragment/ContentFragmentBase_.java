/*
 * Adds AndroidAnnotations wiring to ContentFragmentBase. In onCreate it copies the title argument
 * into the field, fetches the ContentTrackerService_ instance and registers this fragment as a
 * view-change listener. onCreateView keeps the root view, and onViewCreated then notifies the
 * listener, which calls afterViewsContentFragmentBase. The nested builder stores the title in the
 * argument bundle that onCreate reads back.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.service.ContentTrackerService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentFragmentBase_
    extends ContentFragmentBase
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the title argument; the builder and injectFragmentArguments_ use the same
     * literal.
     */
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ attaches to it, then
        // restores the previous notifier so registrations made elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_((savedInstanceState));
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, so afterViewsContentFragmentBase runs only once
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is absent the title field keeps whatever value it already had.
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViewsContentFragmentBase();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ContentFragmentBase>
    {


        @Override
        public ContentFragmentBase build() {
            ContentFragmentBase_ fragment_ = new ContentFragmentBase_();
            // The arguments filled by title() travel with the fragment, and
            // injectFragmentArguments_ copies them into the field during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
