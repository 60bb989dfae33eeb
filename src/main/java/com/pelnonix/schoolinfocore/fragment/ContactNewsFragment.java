/*
 * Shows the news items of one contact within one category in the shared generic list layout. Once
 * the views exist, the adapter gets both ids and a click handler, is bound to the recycler view
 * and the search filter, and is only then asked to load, so the ids are set before any items are
 * requested.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_generic_list)
public class ContactNewsFragment extends OfflineFragmentBase {
    @Bean
    protected ContactNewsAdapter contactNewsAdapter;

    @FragmentArg
    protected int categoryId;

    @FragmentArg
    protected int contactId;

    @AfterViews
    protected void afterViewsContactNewsFragment() {
        contactNewsAdapter.setCategoryId(categoryId);
        contactNewsAdapter.setContactId(contactId);

        contactNewsAdapter.setSiaCellClickListener((model, cell) -> {
            final NewsDataNode item = (NewsDataNode) model;

            //if the item has an external link, follow it
            if (!StringUtils.isNullOrEmpty(item.getLink())) {
                // Starting the ACTION_VIEW activity can throw. The catch ignores the exception and
                // control falls through to the in-app details screen, so a tap always opens
                // something.
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));

                    mainActivity.startActivity(intent);
                    return;
                } catch (final Exception e) {

                }
            }

            //else show the view
            final NewsItemDetailsFragment fragment = NewsItemDetailsFragment_.builder()
                    .newsItemsId(item.getNodeId())
                    .build();

            // The details screen gets the full item, looked up in the adapter by node id, as well
            // as the id passed as an argument.
            fragment.setNewsItem(contactNewsAdapter.getNewsItemById(item.getNodeId()));

            mainActivity.openFragment(fragment, true);
        });

        contactNewsAdapter.initAdapter(recyclerView);

        enableFilter(contactNewsAdapter);

        contactNewsAdapter.loadItems();
    }
}
