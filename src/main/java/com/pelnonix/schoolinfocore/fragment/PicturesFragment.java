/*
 * Shows one level of a picture tree in a generic list and lets the user move through it. Tapping a
 * folder node pushes a new copy of this fragment whose adapter is rooted at that node. Tapping a
 * leaf opens the image slider over every leaf the adapter holds at this level. The parent node and
 * title come through setters before the fragment is created, and the parent is handed to the
 * adapter once injection finishes. The click listener is set, the adapter is set up and loading
 * starts once the views are bound. Resuming and destroying both mark pictures as seen for the
 * current organisation.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.ImageSliderActivity_;
import com.pelnonix.schoolinfocore.adapter.PictureListItemAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class PicturesFragment extends OfflineFragmentBase {

    @Bean
    protected PictureListItemAdapter picturesAdapter;

    /**
     * Node whose children this instance lists; when null, the adapter's parent node is left as it
     * is.
     */
    private PictureDataNode parentPicture;

    /**
     * Toolbar title applied on resume. It is a plain field, not the title argument, so callers
     * using builder().build() set it through setFragmentTitle.
     */
    private String fragmentTitle = null;

    public PictureDataNode getParentPicture() {

        return this.parentPicture;
    }

    public void setParentPicture(final PictureDataNode parentPicture) {
        this.parentPicture = parentPicture;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    @AfterInject
    protected void afterInjectPicturesFragment() {
        // This hook runs during onCreate, so setParentPicture must be called before the fragment
        // is opened. A later call only changes the field, not the adapter.
        if (this.parentPicture != null) {
            this.picturesAdapter.setParentNode(this.parentPicture);
        }
    }

    @AfterViews
    protected void afterViewsPicturesFragment() {
        final PicturesFragment fragment = this;

        this.picturesAdapter.setSiaCellClickListener((model, cell) -> {
            PictureDataNode pictureDataNode = (PictureDataNode) model;
            // Empty nodes are ignored on tap: no navigation and no slider.
            if (pictureDataNode.isEmpty()) {
                return;
            }

            if (!pictureDataNode.isLeaf()) {
                // A folder opens a fresh copy of this fragment through the main activity, rooted
                // at the tapped node and titled with its name.
                PicturesFragment nextMenuFragment = PicturesFragment_.builder().build();
                nextMenuFragment.setParentPicture(pictureDataNode);
                nextMenuFragment.setFragmentTitle(pictureDataNode.getName());
                fragment.mainActivity.openFragment(nextMenuFragment, true);
            } else {
                ArrayList<String> picUrls = new ArrayList<String>();
                // The slider receives leaves only, so the adapter position is lowered once per
                // non-leaf before it in the list. Example: for [folder, folder, pic, pic], tapping the
                // second pic gives position 3, minus 2, which is index 1 in picUrls.
                int startPicIdx = fragment.picturesAdapter.getPosition(pictureDataNode);
                // A folder after the tapped picture leaves the start index alone, because it does
                // not shift that picture's place among the leaves.
                for (int i = 0; i < fragment.picturesAdapter.getItemCount(); i++) {
                    PictureDataNode pn = fragment.picturesAdapter.getItem(i);
                    if (pn.isLeaf()) {
                        picUrls.add(pn.getImage());
                    } else if (i < fragment.picturesAdapter.getPosition(pictureDataNode)) {
                        startPicIdx--;
                    }
                }
                // The slider gets every leaf URL at this level and starts at the tapped picture,
                // with request code 1.
                ImageSliderActivity_.intent(fragment).stringArrayListExtra("pictureUrls", picUrls).extra("startIndex", startPicIdx).startForResult(1);
            }
        });

        // Filtering is enabled only from the adapter's init callback; loadItems then fills the
        // list.
        this.picturesAdapter.initAdapter(this.recyclerView, () -> {
            fragment.enableFilter(fragment.picturesAdapter);
        });
        this.picturesAdapter.loadItems();
    }

    /**
     * Opens the slider for a single node outside any list: a one-item URL list, start index 0, and
     * the same request code 1.
     */
    public static void openPicture(Context context, PictureDataNode pictureDataNode) {
        ArrayList<String> singlePicUrl = new ArrayList<String>();
        singlePicUrl.add(pictureDataNode.getImage());
        ImageSliderActivity_.intent(context).stringArrayListExtra("pictureUrls", singlePicUrl).extra("startIndex", 0).startForResult(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume, so this level's title is set again whenever the fragment
        // resumes. A null or empty title keeps whatever the toolbar shows.
        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }

        // Pictures are marked seen for the current organisation each time the screen resumes.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.PICTURES);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is released together with the fragment; the null check covers an adapter
        // that was never assigned.
        if (this.picturesAdapter != null) {
            this.picturesAdapter.onDestroy();
        }

        // The seen mark is repeated when the fragment is destroyed, not only when it is shown.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.PICTURES);
    }
}
