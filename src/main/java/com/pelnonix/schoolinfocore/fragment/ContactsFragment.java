/*
 * Shows one level of a contact tree in the generic list layout and lets the user drill down. The
 * parent node must be set through setParentNode before onCreate, since the after-inject hook
 * passes it to the adapter only then; a null parent leaves the adapter untouched. Tapping an empty
 * contact does nothing, a non-leaf opens another ContactsFragment for that node titled with its
 * name, and a leaf opens its details. Every resume and the final destroy mark contacts content as
 * seen for the current organization.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactListItemAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class ContactsFragment extends OfflineFragmentBase {
    @Bean
    protected ContactListItemAdapter contactListItemAdapter;

    /**
     * Title chosen by the screen that opened this one. It is applied in onResume, so it is set
     * again each time the fragment returns to the foreground.
     */
    private String fragmentTitle = null;
    public void setFragmentTitle(String title) {this.fragmentTitle = title; }

    private ContactDataNode parentNode;

    public ContactDataNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(final ContactDataNode parentNode) {
        this.parentNode = parentNode;
    }

    @AfterInject
    protected void afterInjectContactsFragment() {
        if (parentNode != null) {
            contactListItemAdapter.setParentNode(parentNode);
        }
    }

    @AfterViews
    protected void afterViewsContactsFragment() {
        contactListItemAdapter.setSiaCellClickListener((model, cell) -> {
            final ContactDataNode contact = (ContactDataNode) model;

            if (contact.isEmpty()) {
                return;
            }

            if (!contact.isLeaf()) {
                final ContactsFragment fragment = ContactsFragment_.builder()
                        .build();

                // Both values are plain setters on the new fragment rather than builder arguments,
                // so they must be set here before it is created.
                fragment.setParentNode(contact);
                fragment.setFragmentTitle(contact.getName());
                mainActivity.openFragment(fragment, true);
            } else {
                final ContactDetailsFragment details = ContactDetailsFragment_.builder()
                        .build();

                details.setContact(contact);
                mainActivity.openFragment(details, true);
            }
        });

        // enableFilter is handed to initAdapter as a callback rather than called right after it,
        // so the adapter decides when the filter gets enabled.
        contactListItemAdapter.initAdapter(recyclerView, () -> enableFilter(contactListItemAdapter));

        contactListItemAdapter.loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!StringUtils.isNullOrEmpty(fragmentTitle))
            setToolBarTitle(fragmentTitle);

        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.CONTACTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens when no adapter was ever assigned.
        if (contactListItemAdapter != null) {
            contactListItemAdapter.onDestroy();
        }

        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.CONTACTS);
    }
}
