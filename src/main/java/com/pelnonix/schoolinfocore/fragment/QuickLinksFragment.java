/*
 * Shows one level of a quick-link tree in a generic list. Tapping a folder pushes a nested copy of
 * this fragment rooted at that node. Tapping a link turns its URL into a reach URL and opens it
 * either in-app through WebFragment or, after a confirmation dialog, in an external app. The
 * parent node and toolbar title come through setters before creation, and the parent reaches the
 * adapter when injection completes. Listener setup and loading run once the views are bound, and
 * resume and destroy both mark quick links seen for the current organisation.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.QuickLinkListItemAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class QuickLinksFragment extends OfflineFragmentBase {
    @Bean
    protected QuickLinkListItemAdapter quickLinksAdapter;

    @Bean
    protected ReachUrlService reachUrlService;

    /**
     * Node whose children this level lists; when null, the adapter's parent node is left
     * untouched.
     */
    private QuickLinkDataNode parentNode;
    private String fragmentTitle = null;

    public void setFragmentTitle(final String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setParentNode(final QuickLinkDataNode parentNode) {
        this.parentNode = parentNode;
    }

    @AfterInject
    protected void afterInjectQuickLinksFragment() {
        // Runs from onCreate, so setParentNode must be called before the fragment is opened, as
        // the click handler does for nested levels.
        if (this.parentNode != null) {
            this.quickLinksAdapter.setParentNode(this.parentNode);
        }
    }

    @AfterViews
    protected void afterViewsQuickLinksFragment() {
        final QuickLinksFragment fragment = this;

        this.quickLinksAdapter.setSiaCellClickListener((model, cell) -> {
            QuickLinkDataNode quickLinkDataNode = (QuickLinkDataNode) model;
            // Empty nodes do nothing on tap.
            if (quickLinkDataNode.isEmpty()) {
                return;
            }

            if (!quickLinkDataNode.isLeaf()) {
                // A folder opens a fresh copy of this fragment through the main activity, rooted
                // at the tapped node and titled with its name.
                QuickLinksFragment nextMenuFragment = QuickLinksFragment_.builder().build();
                nextMenuFragment.setParentNode(quickLinkDataNode);
                nextMenuFragment.setFragmentTitle(quickLinkDataNode.getName());
                fragment.mainActivity.openFragment(nextMenuFragment, true);
            } else {
                // The reach URL is built once here. The dialog's Open button captures it below, so
                // both paths use the same value.
                String reachUrl = this.reachUrlService.createReachUrl(quickLinkDataNode.getUrl());
                // If the Leaf is NOT an "openInBrowser" Leaf then open it in-app
                if (!quickLinkDataNode.isOpenInBrowser()) {
                    // The title falls back from name to subtitle to the Website string. Example: a
                    // link with an empty name and the subtitle Menu gets the title Menu.
                    String title = quickLinkDataNode.getName();
                    if (StringUtils.isNullOrEmpty(title)) {
                        title = quickLinkDataNode.getSubtitle();
                    }

                    if (StringUtils.isNullOrEmpty(title)) {
                        title = getString(R.string.Website);
                    }

                    WebFragment.openUrl(fragment.mainActivity, title, reachUrl);
                } else {
                    // Nothing leaves the app until the user presses Open in this dialog.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.mainActivity);
                    alertDialogBuilder.setTitle(R.string.Leave_App);
                    alertDialogBuilder.setMessage(R.string.Opening_External_Browser);

                    alertDialogBuilder.setPositiveButton(R.string.Open, (dialog, id) -> {
                        // An ACTION_VIEW intent with the reach URL leaves the choice of handling
                        // app to the system.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reachUrl));
                        startActivity(intent);
                    });

                    // Cancel only closes the dialog; no intent is sent.
                    alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                    alertDialogBuilder.show();
                }
            }
        });

        // Filtering is enabled only from the adapter's init callback; loadItems then fills the
        // list.
        this.quickLinksAdapter.initAdapter(this.recyclerView, () -> {
            fragment.enableFilter(fragment.quickLinksAdapter);
        });

        this.quickLinksAdapter.loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume, so this level's title is set again whenever it resumes. A null
        // or empty title keeps the current toolbar title.
        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }

        // Quick links are marked seen for the current organisation each time the screen resumes.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.QUICK_LINKS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is released with the fragment; the null check covers an adapter that was
        // never assigned.
        if (this.quickLinksAdapter != null) {
            this.quickLinksAdapter.onDestroy();
        }

        // The seen mark is repeated when the fragment is destroyed, not only when it is shown.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.QUICK_LINKS);
    }
}
