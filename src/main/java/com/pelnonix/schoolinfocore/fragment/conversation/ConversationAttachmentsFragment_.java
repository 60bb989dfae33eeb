/*
 * Extends ConversationAttachmentsFragment to inject its three services, bind its two views and run
 * refreshAttachments off the main thread. onCreate briefly installs this instance's notifier so
 * init_ can register the fragment and fetch its dependencies. onCreateView keeps the root view for
 * internalFindViewById. onViewCreated then fires onViewChanged, which binds the list and empty
 * views and calls afterViewsConversationAttachmentsFragment.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ConversationAttachmentAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.service.ConversationService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationAttachmentsFragment_
    extends ConversationAttachmentsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ reaches it, then restores
        // the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_conversation_attachments is inflated only if the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_conversation_attachments, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The two view fields are cleared after the parent's teardown so the old hierarchy is not
        // retained by the fragment.
        super.onDestroyView();
        contentView_ = null;
        attachmentListView = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run before super.onCreate so the services exist when the parent's onCreate runs.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        attachmentAdapter = ConversationAttachmentAdapter_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the view binding once the view is attached to this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        attachmentListView = ((RecyclerView) hasViews.internalFindViewById(R.id.conversationAttachmentsListView));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.conversationAttachmentsEmptyView));
        // Called after both fields are set, so the adapter setup gets the bound list and empty
        // views, which are null if an id is missing from the layout.
        afterViewsConversationAttachmentsFragment();
    }

    @Override
    protected void refreshAttachments() {
        // Queued on BackgroundExecutor, so afterViews returns right away while the fetch and
        // hideProgress run later on a worker thread. A Throwable goes to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ConversationAttachmentsFragment_.super.refreshAttachments();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build creates a ConversationAttachmentsFragment_ with the gathered arguments. The
     * conversation id is not part of args, so setConversationId is still needed.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConversationAttachmentsFragment>
    {


        @Override
        public ConversationAttachmentsFragment build() {
            ConversationAttachmentsFragment_ fragment_ = new ConversationAttachmentsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
