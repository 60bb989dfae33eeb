/*
 * Wires the attachments list fragment. During onCreate it installs its own view-change notifier,
 * reads the optional title argument and obtains the content tracker, adapter and file service
 * instances for the activity. After onCreateView supplies a view, from the base class or by
 * inflating the generic list layout, onViewCreated fires onViewChanged. That method binds the
 * RecyclerView and then runs the base and list setup hooks in that order. onDestroyView drops the
 * view references, so the next view creation binds fresh ones. The nested builder collects
 * arguments and creates instances of this class.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAttachmentAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsItemAttachmentsFragment_
    extends NewsItemAttachmentsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and super.onCreate run, so the listener
        // registration in init_ goes to this fragment's notifier. The previous notifier is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before a view exists and after onDestroyView has cleared it.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the base class returns no view, the list layout is inflated without attaching it,
            // because the fragment manager attaches the returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releases the destroyed view's recycler view so a stale reference is not kept until the
        // next onViewChanged rebinds it.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        adapter = NewsItemAttachmentAdapter_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView);
        // The recycler view must be bound first, because afterViewsNewsItemAttachmentsFragment
        // passes it to the adapter.
        afterViewsContentFragmentBase();
        afterViewsNewsItemAttachmentsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The title is overwritten only when the key is present, so a missing argument leaves
            // the field unchanged.
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewsItemAttachmentsFragment>
    {


        @Override
        public NewsItemAttachmentsFragment build() {
            NewsItemAttachmentsFragment_ fragment_ = new NewsItemAttachmentsFragment_();
            // The arguments built up through title() are attached here, and
            // injectFragmentArguments_ reads them back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Uses the same "title" key that injectFragmentArguments_ looks up.
            args.putString("title", title);
            return this;
        }

    }
}
