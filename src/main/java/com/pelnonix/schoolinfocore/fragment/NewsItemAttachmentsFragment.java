/*
 * Shows a news item's attachments as a list. The caller hands over the attachments through
 * setAttachments before the view is built. Once views are bound, the adapter receives those items,
 * a row click handler and the RecyclerView. Tapping a row turns the attachment's download address
 * into a file resource URL, and the file service then downloads and opens it.
 */
package com.pelnonix.schoolinfocore.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAttachmentAdapter;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsItemAttachment;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class NewsItemAttachmentsFragment extends ContentFragmentBase {

    @Bean
    protected NewsItemAttachmentAdapter adapter;
    @Bean
    protected FileService fileService;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    /**
     * Supplied by the caller before views exist and read when the views are bound, so setting it
     * later does not refresh the list.
     */
    private List<NewsItemAttachment> attachments;

    public List<NewsItemAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<NewsItemAttachment> attachments) {
        this.attachments = attachments;
    }

    @AfterViews
    protected void afterViewsNewsItemAttachmentsFragment() {
        setToolBarTitle(R.string.Attachment);

        adapter.setItems(attachments);

        final NewsItemAttachmentsFragment that = this;
        // The click callback passes the row model in a general type. It is cast back here because
        // the adapter was filled only with the attachments list above.
        adapter.setSiaCellClickListener((model, siaCell) -> {
            NewsItemAttachment newsItemAttachment = (NewsItemAttachment) model;
            that.fileService.downloadAndOpenSiaFile(UrlUtils.getFileResourceUrl(newsItemAttachment.getDownloadUrl()));
        });

        // The adapter gets the recycler view only after its items and click listener are set, and
        // is then told to redraw.
        adapter.initAdapter(recyclerView);
        adapter.notifyDataSetChanged();
    }

}
