/*
 * Lists a conversation's attachments and downloads and opens one when it is tapped. After views
 * bind, it shows progress and sets up the adapter, then fills it first from the service's cache
 * and then from a background fetch, which also hides the progress. setConversationId must be
 * called before the views are created, because both loads read it. Taps are ignored for an
 * attachment id while its download-and-open is still pending.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ConversationAttachmentAdapter;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.util.CollectionUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.Set;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_conversation_attachments)
public class ConversationAttachmentsFragment extends ConversationFragmentBase {
    @Bean protected ConversationService conversationService;
    @Bean protected ConversationAttachmentAdapter attachmentAdapter;
    @Bean protected FileService fileService;
    @ViewById(R.id.conversationAttachmentsListView) protected RecyclerView attachmentListView;
    @ViewById(R.id.conversationAttachmentsEmptyView) protected TextView emptyView;

    private UUID conversationId;
    /**
     * Ids of attachments with an open request in progress. Each id is added on tap and removed by
     * the onFinished callback.
     */
    private final Set<String> attachmentOpenRequests = CollectionUtils.newConcurrentHashSet();

    public void setConversationId(UUID conversationId) {
        this.conversationId = conversationId;
    }

    @AfterViews
    protected void afterViewsConversationAttachmentsFragment() {
        mainActivity.showProgress();
        attachmentAdapter.initAdapter(attachmentListView, emptyView);

        final ConversationAttachmentsFragment fragment = this;
        attachmentAdapter.setClickListener(model -> {
            // Items without an attachment do nothing when tapped.
            if (model.getAttachment() == null)
                return;

            final String id = model.getAttachment().getId();

            // We need to guard against handling double touches, so we save if the user already has pressed the item
            if (fragment.attachmentOpenRequests.contains(id))
                return;

            fragment.attachmentOpenRequests.add(id);

            String fileResourceUrl = UrlUtils.getFileResourceUrl(id);

            // The same runnable is passed for both completion callbacks, so the id is released
            // whether the download succeeds or fails, and the item can be tapped again, for
            // example to retry.
            Runnable onFinished = () -> fragment.attachmentOpenRequests.remove(id);
            fragment.fileService.downloadAndOpenSiaFile(
                    fileResourceUrl,
                    onFinished,
                    onFinished);
        });

        attachmentListView.setAdapter(attachmentAdapter);
        // The cached list fills the screen at once, so it is not empty while refreshAttachments
        // fetches.
        attachmentAdapter.refreshItems(conversationService.getAttachmentsCache(conversationId));

        refreshAttachments();
    }

    @Background
    protected void refreshAttachments() {
        attachmentAdapter.refreshItems(conversationService.getAttachments(conversationId));
        mainActivity.hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, so it returns after coming back from another screen.
        mainActivity.setTitle(getString(R.string.attachments));
    }
}
