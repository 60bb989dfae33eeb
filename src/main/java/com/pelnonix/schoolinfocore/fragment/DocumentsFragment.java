/*
 * Shows one level of a document tree. The parent node is handed to the adapter after injection,
 * and the adapter loads its items once the views exist. Tapping a folder opens another instance of
 * this fragment for that node, titled with its name. Tapping a file downloads and opens it, and
 * empty nodes ignore taps. Each time the fragment resumes or is destroyed, documents are recorded
 * as seen for the current organization.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DocumentListItemAdapter;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class DocumentsFragment extends OfflineFragmentBase {

    @Bean
    protected DocumentListItemAdapter documentsAdapter;

    private DocumentDataNode parentDocument;
    private String fragmentTitle = null;

    @Bean
    protected FileService fileService;

    public void setFragmentTitle(String title) {
        fragmentTitle = title;
    }

    /**
     * Must be called before the fragment is created, because afterInjectDocumentsFragment reads it
     * during creation; the click handler sets it right after build().
     */
    public void setParentDocument(DocumentDataNode parentDocument) {
        this.parentDocument = parentDocument;
    }

    @AfterInject
    protected void afterInjectDocumentsFragment() {
        // Without a parent node the adapter is left as it is, which is the case for the top-level
        // screen.
        if (parentDocument != null) {
            documentsAdapter.setParentNode(parentDocument);
        }
    }

    @AfterViews
    protected void afterViewsDocumentsFragment() {
        //on-click handler
        documentsAdapter.setSiaCellClickListener((model, sender) -> {
            DocumentDataNode document = (DocumentDataNode) model;

            //Don't allow clicks to open an empty document or folder
            if (document.isEmpty()) {
                return;
            }

            if (!document.isLeaf()) {
                //open a new fragment to load the contents of the folder
                DocumentsFragment fragment = DocumentsFragment_.builder().build();
                fragment.setFragmentTitle(document.getName());
                fragment.setParentDocument(document);
                // The new fragment already has its parent node and title set before it is handed
                // to the activity, so they are in place when it is created.
                mainActivity.openFragment(fragment, true);
            } else {
                //open the document (ex, pdf)
                fileService.downloadAndOpenSiaFile(document.getFile());
            }
        });

        //init adapter
        documentsAdapter.initAdapter(recyclerView, () -> enableFilter(documentsAdapter));
        documentsAdapter.loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments opened without a title leave the toolbar title unchanged.
        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.DOCUMENTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check guards against the adapter never having been injected when destroy is reached.
        if (documentsAdapter != null) {
            documentsAdapter.onDestroy();
        }
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.DOCUMENTS);
    }
}
